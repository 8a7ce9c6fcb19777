package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.EvmeBex.WAMLibrary.data.api.model.placedetails.Period;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of opening hours. openNow is a boxed Boolean and stays null when omitted; weekdayText
 * starts empty. Place Details replies also carry the periods.
 */
public class OpeningHours {

    @SerializedName("open_now")
    @Expose
    Boolean openNow;

    @SerializedName("weekday_text")
    @Expose
    List<String> weekdayText = new ArrayList<String>();

    @SerializedName("periods")
    @Expose
    List<Period> periods = new ArrayList<Period>();

    public Boolean getOpenNow() {
        return openNow;
    }

    public void setOpenNow(Boolean openNow) {
        this.openNow = openNow;
    }

    public List<String> getWeekdayText() {
        return weekdayText;
    }

    public void setWeekdayText(List<String> weekdayText) {
        this.weekdayText = weekdayText;
    }

    public List<Period> getPeriods() {
        return periods;
    }

}
