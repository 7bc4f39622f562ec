/*
 * Holds one chart item: a title, a float value and an int style type, plus x and y floats for
 * bar-chart positions.
 */
package com.sollalia.bean;

 /**
 * 描述：用于封装饼图或柱状图
 */
  public class TitleValueEntity {
     /**
     * 项目的名称
     */
    private String title;
     /**
     * 记录的的数据
     */
    private float value;

     /**
      * 柱形图中代表的横坐标
      */
     private float xValue;
     /**
      * 柱形图中代表的纵坐标
      */
     private float yValur;

     private int type; //标记该实体类的样式

     /**
      * xValue and yValur stay at 0.0 until their setters are called.
      */
     public TitleValueEntity(String title, float value, int type){
         this.title=title;
         this.value=value;
         this.type = type;
     }

     /**
      * title starts as null and every number as 0.
      */
     public TitleValueEntity(){}

     public String getTitle() {
         return title;
     }

     public void setTitle(String title) {
         this.title = title;
     }

     public float getValue() {
         return value;
     }

     public void setValue(float value) {
         this.value = value;
     }

     public float getxValue() {
         return xValue;
     }

     public void setxValue(float xValue) {
         this.xValue = xValue;
     }

     public float getyValur() {
         return yValur;
     }

     public void setyValur(float yValur) {
         this.yValur = yValur;
     }

     public int getType() {
         return type;
     }

     public void setType(int type) {
         this.type = type;
     }
 }
