/*
 * Holds one marker's bitmap, tag and map coordinates, which are fixed at construction. It also
 * holds mutable display state that callers set through setters: selection, visibility, cluster
 * count, index, rank and priority. Two shared comparators let lists of items be sorted by y
 * coordinate or by priority.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Comparator;

/**
 * Represents an item on the map.
 */
public class MapItem {

    /**
     * Comparator used to sort map items by their y coordinates.
     */
    public static Comparator<MapItem> comparatorByY = new Comparator<MapItem>() {

        // Ascending y, so the item with the smaller y sorts first. Equal values compare as 0, so a
        // stable sort such as Collections.sort keeps their existing order.
        @Override
        public int compare(MapItem item1, MapItem item2) {
            if (item1.y > item2.y) {
                return 1;
            } else if (item1.y < item2.y) {
                return -1;
            } else {
                return 0;
            }
        }

    };

    /**
     * Comparator used to sort map items by their priority.
     */
    public static Comparator<MapItem> comparatorByPriority = new Comparator<MapItem>() {

        // Ascending priority, so lower values sort first; for example, priority 1 comes before 5.
        @Override
        public int compare(MapItem item1, MapItem item2) {
            if (item1.priority > item2.priority) {
                return 1;
            } else if (item1.priority < item2.priority) {
                return -1;
            } else {
                return 0;
            }
        }

    };

    private Bitmap bitmap;

    /**
     * Arbitrary caller data carried with the item; nothing in this class reads it.
     */
    private Object tag;

    private float x;

    private float y;

    /**
     * Selection and visibility default to false, so a new item is neither selected nor visible
     * until set.
     */
    private boolean selected;

    private boolean visible;

    /**
     * Cluster count, index, rank and priority all default to 0 until their setters are called.
     */
    private int clusterCount;

    private int index;

    private int rank;

    private int priority;

    public MapItem(Bitmap bitmap, Object tag, float x, float y) {
        super();
        this.bitmap = bitmap;
        this.tag = tag;
        this.x = x;
        this.y = y;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public void setClusterCount(int clusterCount) {
        this.clusterCount = clusterCount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Object getTag() {
        return tag;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getClusterCount() {
        return clusterCount;
    }

    public int getIndex() {
        return index;
    }

    public int getRank() {
        return rank;
    }

    public int getPriority() {
        return priority;
    }

}
