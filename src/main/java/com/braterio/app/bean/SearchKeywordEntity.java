/*
 * Carries one hot-search keyword in a single public field.
 */
package com.braterio.app.bean;

/**
 * 关键字
 */

public class SearchKeywordEntity {
    public String hotSearchName;
}
