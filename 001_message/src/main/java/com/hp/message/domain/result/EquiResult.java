/*
 * One piece of equipment with its project, group and status code.
 */
package com.hp.message.domain.result;

import lombok.Data;

@Data
public class EquiResult {

    private int equiId;

    private int projectId;

    private int groupId;

    private String equiName;

    private String equiSno;

    private int equiStatus;
}
