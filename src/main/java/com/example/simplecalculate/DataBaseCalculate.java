/*
 * One calculation-history row, stored through LitePal. Each row keeps the expression, the text
 * shown for it, its result and a time, all as strings. HistoryActivity reads rows in insertion
 * order and joins display and result with a newline for each list item, using the time as the
 * item's second value. It also deletes single rows by getId().
 */
package com.example.simplecalculate;

import org.litepal.crud.LitePalSupport;

public class DataBaseCalculate extends LitePalSupport {

    /**
     * HistoryActivity passes this value to LitePal.delete to remove exactly this row.
     */
    public int id;
    public String calculateExpression;
    public String calculateDisplay;
    public String calculateResult;
    /**
     * Kept as text and shown unchanged as the list item's value, so its format is whatever the
     * writer stored.
     */
    public String calculateTime;

    @Override
    public String toString() {
        return "DataBaseCalculate{" +
                "id=" + id +
                ", calculateExpression='" + calculateExpression + '\'' +
                ", calculateDisplay='" + calculateDisplay + '\'' +
                ", calculateResult='" + calculateResult + '\'' +
                ", calculateTime='" + calculateTime + '\'' +
                '}';
    }

    public int getId() {
        return this.id;
    }

    public String getCalculateExpression() {
        return this.calculateExpression;
    }

    public String getCalculateDisplay() {
        return this.calculateDisplay;
    }

    public String getCalculateResult() {
        return this.calculateResult;
    }

    public String getCalculateTime() {
        return this.calculateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCalculateDisplay(String calculateDisplay) {
        this.calculateDisplay = calculateDisplay;
    }

    public void setCalculateExpression(String calculateExpression) {
        this.calculateExpression = calculateExpression;
    }

    public void setCalculateResult(String calculateResult) {
        this.calculateResult = calculateResult;
    }

    public void setCalculateTime(String calculateTime) {
        this.calculateTime = calculateTime;
    }
}
