/*
 * The status code of one piece of equipment, by id and serial number.
 */
package com.hp.message.domain.result;

import lombok.Data;

@Data
public class EquiStatusResult {

    private int equiId;

    private String equiSno;

    private int equiStatus;
}
