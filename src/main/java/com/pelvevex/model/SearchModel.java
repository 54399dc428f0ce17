/*
 * Mutable holder of five string fields, all null until assigned.
 */
package com.pelvevex.model;

public class SearchModel {
    public String mHomePath;
    public String mSearchPath;
    public String mName;
    public String mIcon;
    public String mColor;
}
