/*
 * Java-facing contract for the platform's HTTP API, covering projects, groups and devices.
 * ApiService is built around IRetrofitApiService, whose methods share these names and parameters.
 * Queries return ApiResp typed with their result, while updates and removals return a raw ApiResp.
 */
package com.hp.message.interfaces;

import com.hp.message.domain.ApiResp;
import com.hp.message.domain.param.AddEquiParam;
import com.hp.message.domain.result.AddEquiResult;
import com.hp.message.domain.result.EquiResult;
import com.hp.message.domain.result.EquiStatusResult;
import com.hp.message.domain.result.GroupResult;
import com.hp.message.domain.result.ProjectResult;

import java.util.List;

public interface IApiService {

    ApiResp<List<ProjectResult>> getAppProjectList();

    ApiResp alterProjectTransferStatus(int projectId,boolean enableTransfer);

    ApiResp<List<GroupResult>> getGroupList(int projectId, String groupName);

    ApiResp addGroup(int projectId,String groupName,int groupSort,String groupDesc);

    ApiResp alterGroup(int groupId,String groupName,int groupSort,String groupDesc);

    ApiResp removeGroupById(int groupId);

    ApiResp<EquiResult> getEquiInfo(int equiId);

    /**
     * All three filters are plain ints, so each one is always sent, including zero.
     */
    ApiResp<List<EquiResult>> getEquiList(int projectId, int groupId, int equiStatus);

    ApiResp<List<EquiStatusResult>> getEquiStatusList();

    ApiResp<AddEquiResult> addEqui(AddEquiParam equiParam);

    ApiResp<List<AddEquiResult>> addEquiByList(List<AddEquiParam> equiParams);

    ApiResp removeEquiById(int equiId);

    ApiResp removeEquiByIds(String equiIds);

}
