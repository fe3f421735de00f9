/*
 * Lombok data holder that pairs a loop's id and name with a value and its timestamp for each of
 * ia, p and pf.
 */
package com.lordara.entity;

import java.util.Date;

import lombok.Data;

@Data
public class HistoryCurveDataResultVo {

    private Integer loopId;

    private String loopName;

    // ia
    private double iaVal;
    private Date iaTime;

    // p
    private double pVal;
    private Date pTime;

    // pf
    private double pfVal;
    private Date pfTime;
}
