/*
 * A province and its cities, the top level of the location tree; city_list holds CityModel
 * entries, each with its counties, and is null until set.
 */
package com.quavedor.microlesson.http.bean;

import java.util.List;

public class ProvinceModel {

    public String province;
    private List<CityModel> city_list;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<CityModel> getCity_list() {
        return city_list;
    }

    public void setCity_list(List<CityModel> city_list) {
        this.city_list = city_list;
    }
}
