/*
 * An equipment group of a project, with its sort order and description.
 */
package com.hp.message.domain.result;

import lombok.Data;

@Data
public class GroupResult {

    private int groupId;

    private int projectId;

    private String groupName;

    private int groupSort;

    private String groupDesc;
}
