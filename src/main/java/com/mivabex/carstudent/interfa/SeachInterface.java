/*
 * Single-method callback that hands a search string to its implementer.
 */
package com.mivabex.carstudent.interfa;

/**
 * 搜索的接口类
 */
public interface SeachInterface {

    void seach(String s);

}
