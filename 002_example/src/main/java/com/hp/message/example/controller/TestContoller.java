/*
 * Exposes HTTP test endpoints under "test" that pass requests to the injected message SDK services
 * and return their results as fastjson text or fixed strings. Listing projects and changing a
 * project's transfer status go straight to the API service. Pushing data to a device turns the hex
 * string into bytes with CharConvertUtil and sends them in one of two ways. The plain send reports
 * its boolean result. The other send passes a callback that only logs the outcome.
 */
package com.hp.message.example.controller;

import com.alibaba.fastjson.JSON;
import com.hp.message.enums.MsgResultType;
import com.hp.message.interfaces.IApiService;
import com.hp.message.interfaces.IFuncCallBack;
import com.hp.message.interfaces.ISdkSendMsgService;
import com.hp.message.utils.CharConvertUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("test")
public class TestContoller {
    private static final Logger log = LoggerFactory.getLogger(TestContoller.class);

    @Autowired
    private IApiService apiService;

    @Autowired
    private ISdkSendMsgService sdkSendMsgService;

    @GetMapping("getAppProjectList")
    public String getAppProjectList() {
        return JSON.toJSONString(apiService.getAppProjectList());
    }

    @PostMapping("alterProjectTransferStatus")
    public String alterProjectTransferStatus(int projectId, boolean enableTransfer) {
        return JSON.toJSONString(apiService.alterProjectTransferStatus(projectId, enableTransfer));
    }

    @GetMapping("pushDataToMqtt")
    public String pushDataToMqtt(String equiSno,
                                 String hexStrData,
                                 @RequestParam(required = false, defaultValue = "false") Boolean enableCheck) {
        // enableCheck is false when the parameter is absent, so the plain send is the default
        // path.
        if (!enableCheck) {
            boolean sendResult = sdkSendMsgService.sendMsgToEqui(equiSno, CharConvertUtil.hexStringToBytes(hexStrData));
            if (sendResult) {
                return "推送成功";
            }
            return "推送失败";
        } else {
            // The SDK service calls success or fail, and each logs the device serial number; fail
            // also logs the result description.
            sdkSendMsgService.sendMsgToEqui(equiSno, CharConvertUtil.hexStringToBytes(hexStrData), new IFuncCallBack<String, String>() {
                @Override
                public void success(String equiSno) {
                    log.info("向设备{} 发送消息成功", equiSno);
                }

                @Override
                public void fail(MsgResultType resultType, String equiSno) {
                    log.info("向设备{} 发送失消息败 {}", equiSno, resultType.getResultDesc());
                }
            });

            // This reply is the same whatever the callback later reports, since the outcome only
            // reaches the log.
            return "推送成功";
        }
    }

}
