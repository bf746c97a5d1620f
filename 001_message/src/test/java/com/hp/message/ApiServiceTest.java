/*
 * Drives IApiService against the MockWebServer from SdkTestBase. Each step queues a canned JSON
 * answer with answer and makes one call. It then takes the request the client sent and checks its
 * method, path with query, body and signature headers with assertRequest. Answers and requests
 * pair up in order because each call is followed by exactly one takeRequest.
 */
package com.hp.message;

import com.hp.message.domain.ApiResp;
import com.hp.message.domain.param.AddEquiParam;
import com.hp.message.domain.result.AddEquiResult;
import com.hp.message.domain.result.EquiResult;
import com.hp.message.domain.result.EquiStatusResult;
import com.hp.message.domain.result.GroupResult;
import com.hp.message.domain.result.ProjectResult;
import com.hp.message.interfaces.IApiService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.DigestUtils;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Each call reaches its api/sdk path with its parameters and a valid signature, and the answer
 * comes back typed.
 */
class ApiServiceTest extends SdkTestBase {

    @Autowired
    IApiService apiService;

    @Test
    void listsProjects() throws Exception {
        answer("{\"code\":200,\"data\":[{\"projectId\":3,\"projectName\":\"p3\",\"enableTransfer\":true}]}");
        ApiResp<List<ProjectResult>> resp = apiService.getAppProjectList();
        assertThat(resp.getCode()).isEqualTo(200);
        assertThat(resp.getData().get(0).getProjectName()).isEqualTo("p3");
        assertThat(resp.getData().get(0).isEnableTransfer()).isTrue();
        // A GET with no parameters sends an empty body.
        assertRequest("GET /api/sdk/getAppProjectList", "");
    }

    @Test
    void switchesTransferAndHandsBackTheError() throws Exception {
        // A non-200 code is not thrown as an error; the client returns the ApiResp with code and
        // msg for the caller to check.
        answer("{\"code\":400,\"msg\":\"unknown projectId 9\"}");
        ApiResp resp = apiService.alterProjectTransferStatus(9, true);
        assertThat(resp.getCode()).isEqualTo(400);
        assertThat(resp.getMsg()).isEqualTo("unknown projectId 9");
        // Scalar parameters of a POST go in a form-encoded body, the boolean as true.
        assertRequest("POST /api/sdk/alterProjectTransferStatus", "projectId=9&enableTransfer=true");
    }

    @Test
    void managesGroups() throws Exception {
        answer("{\"code\":200,\"data\":[{\"groupId\":5,\"groupName\":\"g a\",\"groupSort\":2}]}");
        List<GroupResult> groups = apiService.getGroupList(1, "g a").getData();
        assertThat(groups.get(0).getGroupId()).isEqualTo(5);
        // The space in "g a" goes out percent-encoded as %20 in the query.
        assertRequest("GET /api/sdk/getGroupList?projectId=1&groupName=g%20a", "");
        answer("{\"code\":200,\"data\":[]}");
        apiService.getGroupList(1, null);
        // A null groupName is left out of the query entirely, not sent as an empty value.
        assertRequest("GET /api/sdk/getGroupList?projectId=1", "");
        answer("{\"code\":200}");
        apiService.addGroup(1, "g", 2, "d");
        // Form fields keep the order of the method's parameters.
        assertRequest("POST /api/sdk/addGroup", "projectId=1&groupName=g&groupSort=2&groupDesc=d");
        answer("{\"code\":200}");
        apiService.alterGroup(5, "h", 3, "e");
        assertRequest("POST /api/sdk/alterGroup", "groupId=5&groupName=h&groupSort=3&groupDesc=e");
        answer("{\"code\":200}");
        apiService.removeGroupById(5);
        assertRequest("POST /api/sdk/removeGroupById", "groupId=5");
    }

    @Test
    void queriesEquipment() throws Exception {
        answer("{\"code\":200,\"data\":{\"equiId\":7,\"equiSno\":\"S7\",\"equiStatus\":1}}");
        EquiResult equi = apiService.getEquiInfo(7).getData();
        assertThat(equi.getEquiSno()).isEqualTo("S7");
        assertRequest("GET /api/sdk/getEquiInfo?equiId=7", "");
        answer("{\"code\":200,\"data\":[{\"equiId\":7,\"groupId\":4}]}");
        assertThat(apiService.getEquiList(1, 0, 0).getData().get(0).getGroupId()).isEqualTo(4);
        // A zero groupId or equiStatus is still sent, unlike the null name above.
        assertRequest("GET /api/sdk/getEquiList?projectId=1&groupId=0&equiStatus=0", "");
        answer("{\"code\":200,\"data\":[{\"equiId\":7,\"equiSno\":\"S7\",\"equiStatus\":2}]}");
        EquiStatusResult status = apiService.getEquiStatusList().getData().get(0);
        assertThat(status.getEquiStatus()).isEqualTo(2);
        assertRequest("GET /api/sdk/getEquiStatusList", "");
    }

    @Test
    void addsEquipment() throws Exception {
        AddEquiParam param = new AddEquiParam();
        param.setProjectId(1);
        param.setEquiSno("S8");
        AddEquiParam other = new AddEquiParam();
        other.setGroupId(2);
        other.setEquiSno("S9");
        answer("{\"code\":200,\"data\":{\"equiId\":8,\"equiSno\":\"S8\"}}");
        assertThat(apiService.addEqui(param).getData().getEquiId()).isEqualTo(8);
        // addEqui sends the param as a JSON body: unset ints appear as 0, the null equiName is
        // omitted, and the keys come in the order equiSno, groupId, projectId.
        assertRequest("POST /api/sdk/addEqui", "{\"equiSno\":\"S8\",\"groupId\":0,\"projectId\":1}");
        answer("{\"code\":200,\"data\":[{\"equiId\":8,\"equiSno\":\"S8\"},{\"equiId\":9,\"equiSno\":\"S9\"}]}");
        List<AddEquiResult> added = apiService.addEquiByList(List.of(param, other)).getData();
        assertThat(added).extracting(AddEquiResult::getEquiId).containsExactly(8, 9);
        // A list goes out as a JSON array, one object per param in list order.
        assertRequest("POST /api/sdk/addEquiByList",
                "[{\"equiSno\":\"S8\",\"groupId\":0,\"projectId\":1},{\"equiSno\":\"S9\",\"groupId\":2,\"projectId\":0}]");
    }

    @Test
    void removesEquipment() throws Exception {
        answer("{\"code\":200}");
        apiService.removeEquiById(8);
        assertRequest("POST /api/sdk/removeEquiById", "equiId=8");
        answer("{\"code\":200}");
        apiService.removeEquiByIds("8,9");
        // The comma in "8,9" is encoded as %2C in the form body.
        assertRequest("POST /api/sdk/removeEquiByIds", "equiIds=8%2C9");
    }

    /**
     * Queued answers are served in order, one per request.
     */
    private void answer(String json) {
        platformApi.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    /**
     * takeRequest blocks until the client's next request arrives, so it must follow the call that
     * sends it.
     */
    private void assertRequest(String requestLine, String body) throws InterruptedException {
        RecordedRequest request = platformApi.takeRequest();
        assertThat(request.getMethod() + " " + request.getPath()).isEqualTo(requestLine);
        assertThat(request.getBody().readUtf8()).isEqualTo(body);
        // The timestamp is read back from the request, so the expected sign can be rebuilt without
        // controlling the clock.
        String timestamp = request.getHeader("timestamp");
        assertThat(request.getHeader("appId")).isEqualTo(APP_ID);
        // For example, with timestamp "42" the expected sign is the md5 hex of "testApptestKey42".
        assertThat(request.getHeader("sign")).isEqualTo(
                DigestUtils.md5DigestAsHex((APP_ID + APP_KEY + timestamp).getBytes(StandardCharsets.UTF_8)));
    }
}
