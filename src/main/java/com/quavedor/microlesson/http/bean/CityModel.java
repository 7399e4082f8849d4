/*
 * A city and its counties, the middle level of the province, city and county location tree.
 */
package com.quavedor.microlesson.http.bean;

import java.util.List;

public class CityModel {

    public String city;
    private List<CountryModel> county_list;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty_list(List<CountryModel> county_list) {
        this.county_list = county_list;
    }
}
