/*
 * A project of the app and whether its data transfer is enabled.
 */
package com.hp.message.domain.result;

import lombok.Data;

@Data
public class ProjectResult {

    private int projectId;

    private String projectName;

    private boolean enableTransfer;
}
