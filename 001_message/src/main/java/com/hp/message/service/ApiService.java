/*
 * Implements IApiService by handing every call, with its arguments unchanged, to the
 * IRetrofitApiService given at construction, and returning that delegate's ApiResp as is. It
 * covers listing, adding, altering and removing projects, groups and equi records. No method adds
 * validation, logging, caching or error handling, so whatever the delegate returns or throws
 * reaches the caller directly.
 */
package com.hp.message.service;

import com.hp.message.domain.ApiResp;
import com.hp.message.domain.param.AddEquiParam;
import com.hp.message.domain.result.AddEquiResult;
import com.hp.message.domain.result.EquiResult;
import com.hp.message.domain.result.EquiStatusResult;
import com.hp.message.domain.result.GroupResult;
import com.hp.message.domain.result.ProjectResult;
import com.hp.message.interfaces.IApiService;
import com.hp.message.interfaces.IRetrofitApiService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ApiService implements IApiService {

    /**
     * Single delegate behind every method. Only the constructor sets it, and nothing checks it for
     * null, so a null here makes each call throw a NullPointerException.
     */
    private IRetrofitApiService retrofitApiService;

    public ApiService(IRetrofitApiService retrofitApiService) {
        this.retrofitApiService = retrofitApiService;
    }

    @Override
    public ApiResp<List<ProjectResult>> getAppProjectList() {
        return retrofitApiService.getAppProjectList();
    }

    @Override
    public ApiResp alterProjectTransferStatus(int projectId, boolean enableTransfer) {
        return retrofitApiService.alterProjectTransferStatus(projectId, enableTransfer);
    }

    @Override
    public ApiResp<List<GroupResult>> getGroupList(int projectId, String groupName) {
        return retrofitApiService.getGroupList(projectId, groupName);
    }

    @Override
    public ApiResp addGroup(int projectId, String groupName, int groupSort, String groupDesc) {
        return retrofitApiService.addGroup(projectId, groupName, groupSort, groupDesc);
    }

    @Override
    public ApiResp alterGroup(int groupId, String groupName, int groupSort, String groupDesc) {
        return retrofitApiService.alterGroup(groupId, groupName, groupSort, groupDesc);
    }

    @Override
    public ApiResp removeGroupById(int groupId) {
        return retrofitApiService.removeGroupById(groupId);
    }

    @Override
    public ApiResp<EquiResult> getEquiInfo(int equiId) {
        return retrofitApiService.getEquiInfo(equiId);
    }

    @Override
    public ApiResp<List<EquiResult>> getEquiList(int projectId, int groupId, int equiStatus) {
        return retrofitApiService.getEquiList(projectId, groupId, equiStatus);
    }

    @Override
    public ApiResp<List<EquiStatusResult>> getEquiStatusList() {
        return retrofitApiService.getEquiStatusList();
    }

    @Override
    public ApiResp<AddEquiResult> addEqui(AddEquiParam addEquiParam) {
        return retrofitApiService.addEqui(addEquiParam);
    }

    @Override
    public ApiResp<List<AddEquiResult>> addEquiByList(List<AddEquiParam> addEquiParamList) {
        // The whole list goes out in one delegate call and comes back as one list of
        // AddEquiResult; nothing here loops per item or matches results to inputs.
        return retrofitApiService.addEquiByList(addEquiParamList);
    }

    @Override
    public ApiResp removeEquiById(int equiId) {
        return retrofitApiService.removeEquiById(equiId);
    }

    /**
     * The ids arrive as a single String and are passed through untouched; any format rule for that
     * string lies with the delegate, not here.
     */
    @Override
    public ApiResp removeEquiByIds(String equiIds) {
        return retrofitApiService.removeEquiByIds(equiIds);
    }
}
