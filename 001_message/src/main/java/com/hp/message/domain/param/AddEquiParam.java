/*
 * One piece of equipment to add; an unset int goes out as 0.
 */
package com.hp.message.domain.param;

import lombok.Data;

@Data
public class AddEquiParam {

    private int projectId;

    private int groupId;

    private String equiName;

    private String equiSno;
}
