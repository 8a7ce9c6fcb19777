package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of opening hours. openNow is a boxed Boolean and stays null when omitted; weekdayText
 * starts empty.
 */
public class OpeningHours {

    @SerializedName("open_now")
    @Expose
    Boolean openNow;

    @SerializedName("weekday_text")
    @Expose
    List<Object> weekdayText = new ArrayList<Object>();

    public Boolean getOpenNow() {
        return openNow;
    }

    public void setOpenNow(Boolean openNow) {
        this.openNow = openNow;
    }

    public List<Object> getWeekdayText() {
        return weekdayText;
    }

    public void setWeekdayText(List<Object> weekdayText) {
        this.weekdayText = weekdayText;
    }

}
