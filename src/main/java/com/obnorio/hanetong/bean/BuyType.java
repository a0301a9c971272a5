/*
 * Holds one shopping category's name, description and nav ID, plus a selectID number that is set
 * apart from those three strings.
 */
package com.obnorio.hanetong.bean;

/**
 * 购物分类信息
 */
public class BuyType {
  /**
   * selectID is a plain int, so it reads 0 until setSelectID is called.
   */
  int selectID;

    public int getSelectID() {
        return selectID;
    }

    public void setSelectID(int selectID) {
        this.selectID = selectID;
    }

    /** 分类描述 */
 String NavDescription;
    /**分类的SortID */
 String NavId;
    /**分类名称 */
 String NavName ;

    public String getNavDescription() {
        return NavDescription;
    }

    public void setNavDescription(String navDescription) {
        NavDescription = navDescription;
    }

    public String getNavID() {
        return NavId;
    }

    /**
     * This setter writes the NavId field despite its parameter's name.
     */
    public void setNavID(String sortID) {
        NavId = sortID;
    }

    public String getNavName() {
        return NavName;
    }

    public void setNavName(String navName) {
        NavName = navName;
    }
}
