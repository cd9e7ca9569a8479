/*
 * Plain holder for a contact's string fields, filled by one of two constructors and read through
 * getters.
 */
package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class ContactDetails {
    private String name;
    private String label;
    private String number;
    private String photo;
    private String company;
    private String email;
    private String note;
    private String address;
    /**
     * The id is a string, so it is passed through without any numeric parsing.
     */
    private String id;

    /**
     * Short form for callers that have only a number and a name; the other seven fields stay null.
     */
    public ContactDetails(String number, String name){
        this.number = number;
        this.name = name;
    }
    /**
     * Takes label first and number before name, which differs from the field order, so arguments
     * must follow the parameter positions.
     */
    public ContactDetails(String label, String number, String name, String photo, String company, String email, String note, String address, String id){
        this.label = label;
        this.number = number;
        this.name = name;
        this.photo = photo;
        this.company = company;
        this.email = email;
        this.note = note;
        this.address = address;
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getNote() {
        return note;
    }

    public String getCompany() {
        return company;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

}
