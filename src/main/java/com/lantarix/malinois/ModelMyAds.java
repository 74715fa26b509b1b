/*
 * Gson fills these public fields by matching JSON keys to their exact names.
 */
package com.lantarix.malinois;

public class ModelMyAds {
    public String Title;
    public String Content;
    public String ImageUrl;
    public String Link;
}
