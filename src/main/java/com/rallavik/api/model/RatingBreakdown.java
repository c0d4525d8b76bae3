/*
 * Counts ratings per star level from one to five, filled from a JSON object or through setters.
 * From those counts it derives the total number of ratings and the weighted average.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

public class RatingBreakdown {
    private int oneStar;
    private int twoStars;
    private int threeStars;
    private int fourStars;
    private int fiveStars;

    public RatingBreakdown() {
    }

    /**
     * Expects integer keys one through five; getInt throws JSONException when a key is missing or
     * not numeric.
     */
    public RatingBreakdown(JSONObject json) {
        setOneStar(json.getInt("one"));
        setTwoStars(json.getInt("two"));
        setThreeStars(json.getInt("three"));
        setFourStars(json.getInt("four"));
        setFiveStars(json.getInt("five"));
    }

    public int getOneStar() {
        return oneStar;
    }

    public void setOneStar(int oneStar) {
        this.oneStar = oneStar;
    }

    public int getTwoStars() {
        return twoStars;
    }

    public void setTwoStars(int twoStars) {
        this.twoStars = twoStars;
    }

    public int getThreeStars() {
        return threeStars;
    }

    public void setThreeStars(int threeStars) {
        this.threeStars = threeStars;
    }

    public int getFourStars() {
        return fourStars;
    }

    public void setFourStars(int fourStars) {
        this.fourStars = fourStars;
    }

    public int getFiveStars() {
        return fiveStars;
    }

    public void setFiveStars(int fiveStars) {
        this.fiveStars = fiveStars;
    }

    public float getAverage() {
        // Zero ratings return 0 instead of dividing by zero; two five-star ratings and one
        // three-star give 13 / 3, about 4.33.
        if (getTotal() > 0d) {
            return ((float)sumWeighted()) / getTotal();
        }

        return 0f;
    }

    /**
     * Each count is multiplied by its star value, so the sum ranges from the total up to five
     * times the total.
     */
    private int sumWeighted() {
        return
            (getFiveStars()  * 5) +
            (getFourStars()  * 4) +
            (getThreeStars() * 3) +
            (getTwoStars()   * 2) +
            (getOneStar()    * 1);
    }

    public int getTotal() {
        return getFiveStars()  +
               getFourStars()  +
               getThreeStars() +
               getTwoStars()   +
               getOneStar();
    }
}
