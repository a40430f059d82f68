/*
 * Serializable data holder for a country with value, label and phone, an AddressRule of per-field
 * entries, and a list of State entries. AddressRule groups six AddressRuleChild entries, for
 * region, street, city, telephone, postcode and first and last name. Each child holds a
 * verifyItem, a list of strings named regular and an alertText. All classes here only store and
 * return values; none applies the rules.
 */
package com.Brivovo.moudle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountryEntity implements Serializable {
    private String value;
    private String label;
    private String phone;
    /**
     * addressRule has no initializer and stays null until set, while subs starts as an empty list,
     * so a fresh object can be iterated over subs but gives null from getAddressRule.
     */
    private AddressRule addressRule;
    private List<State> subs=new ArrayList<>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public AddressRule getAddressRule() {
        return addressRule;
    }

    public void setAddressRule(AddressRule addressRule) {
        this.addressRule = addressRule;
    }

    public List<State> getSubs() {
        return subs;
    }

    public void setSubs(List<State> subs) {
        this.subs = subs;
    }

    /**
     * AddressRule, AddressRuleChild and State are non-static inner classes, so each instance needs
     * an enclosing CountryEntity, created as country.new State(). Serializing one also writes that
     * enclosing CountryEntity, which works because it is Serializable too.
     */
    public class AddressRule implements  Serializable{
        private AddressRuleChild region;
        private AddressRuleChild street;
        private AddressRuleChild city;
        private AddressRuleChild telephone;
        private AddressRuleChild postcode;
        /**
         * The six AddressRuleChild fields have no initializer, so any rule not set reads back as
         * null.
         */
        private AddressRuleChild firstNameAndLastName;

        public AddressRuleChild getRegion() {
            return region;
        }

        public void setRegion(AddressRuleChild region) {
            this.region = region;
        }

        public AddressRuleChild getCity() {
            return city;
        }

        public void setCity(AddressRuleChild city) {
            this.city = city;
        }

        public AddressRuleChild getFirstNameAndLastName() {
            return firstNameAndLastName;
        }

        public void setFirstNameAndLastName(AddressRuleChild firstNameAndLastName) {
            this.firstNameAndLastName = firstNameAndLastName;
        }

        public AddressRuleChild getStreet() {
            return street;
        }

        public void setStreet(AddressRuleChild street) {
            this.street = street;
        }

        public AddressRuleChild getPostcode() {
            return postcode;
        }

        public void setPostcode(AddressRuleChild postcode) {
            this.postcode = postcode;
        }

        public AddressRuleChild getTelephone() {
            return telephone;
        }

        public void setTelephone(AddressRuleChild telephone) {
            this.telephone = telephone;
        }
    }

    public class AddressRuleChild implements Serializable{
        private String verifyItem;
        /**
         * regular starts as an empty list, so a child with no entries returns an empty list rather
         * than null; the getter returns the stored list itself.
         */
        private List<String> regular=new ArrayList<>();
        private String alertText;

        public String getVerifyItem() {
            return verifyItem;
        }

        public void setVerifyItem(String verifyItem) {
            this.verifyItem = verifyItem;
        }

        public List<String> getRegular() {
            return regular;
        }

        public void setRegular(List<String> regular) {
            this.regular = regular;
        }

        public String getAlertText() {
            return alertText;
        }

        public void setAlertText(String alertText) {
            this.alertText = alertText;
        }
    }

    public class State implements Serializable{
        private String value;
        private String label;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
