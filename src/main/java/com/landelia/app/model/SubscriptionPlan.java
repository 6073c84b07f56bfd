package com.landelia.app.model;

/**
 * A subscription plan of the server's plan list, carried to the payment screens as JSON (Gson).
 */
public class SubscriptionPlan {
    public String planId;
    public String title;
    public String price;
    public String days;
}
