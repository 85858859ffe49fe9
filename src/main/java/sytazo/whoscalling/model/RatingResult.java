package sytazo.whoscalling.model;

import java.io.Serializable;

/**
 * Average rating of a contact's notes and how many notes it counts.
 */
public class RatingResult implements Serializable {
    private static final long serialVersionUID = -3349810207315522841L;

    /**
     * Both fields default to 0, so a fresh result reads as no notes and rating 0.
     */
    private int size;
    private int rating;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
