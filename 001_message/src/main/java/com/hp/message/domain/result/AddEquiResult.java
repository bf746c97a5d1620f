/*
 * The id the platform gave an added piece of equipment.
 */
package com.hp.message.domain.result;

import lombok.Data;

@Data
public class AddEquiResult {

    private int equiId;

    private String equiSno;
}
