/*
 * Gson model of one photo entry: pixel height and width, a photo reference string, and a list of
 * HTML attribution strings. Height and width are boxed Integers, so a missing key leaves null and
 * must be checked before unboxing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Photo2 {

    @SerializedName("height")
    @Expose
    Integer height;

    /**
     * Starts as an empty list, so a reply without html_attributions leaves it empty rather than
     * null.
     */
    @SerializedName("html_attributions")
    @Expose
    List<String> htmlAttributions = new ArrayList<String>();

    @SerializedName("photo_reference")
    @Expose
    String photoReference;

    @SerializedName("width")
    @Expose
    Integer width;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public List<String> getHtmlAttributions() {
        return htmlAttributions;
    }

    public void setHtmlAttributions(List<String> htmlAttributions) {
        this.htmlAttributions = htmlAttributions;
    }

    public String getPhotoReference() {
        return photoReference;
    }

    public void setPhotoReference(String photoReference) {
        this.photoReference = photoReference;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

}
