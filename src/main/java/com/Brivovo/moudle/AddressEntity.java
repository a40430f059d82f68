package com.Brivovo.moudle;

import java.io.Serializable;

/**
 * 收货/账单地址。放在 Intent 里传递, 也整体转成 JSON 发给结算接口
 */
public class AddressEntity implements Serializable {
    private String addressId;
    private String firstName;//名
    private String lastName;//姓
    private String street;//街道
    private String city;//城市
    private String region;//州/省
    private String regionId;
    private String postcode;//邮编
    private String country;//国家名
    private String countryId;//国家代码
    private String telephone;//电话
    private String fax;
    private String isDefaultShipping;//"1" 默认地址

    public String getAddressId() {
        return addressId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getIsDefaultShipping() {
        return isDefaultShipping;
    }

    public void setIsDefaultShipping(String isDefaultShipping) {
        this.isDefaultShipping = isDefaultShipping;
    }
}
