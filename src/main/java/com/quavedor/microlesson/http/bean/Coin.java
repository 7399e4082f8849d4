/*
 * Holds one coin option as strings: option id, price, exchange rate, description and unit.
 */
package com.quavedor.microlesson.http.bean;

public class Coin {

    public String option_id;
    public String price;
    public String exchange_rate;
    public String description;
    public String unit;
}
