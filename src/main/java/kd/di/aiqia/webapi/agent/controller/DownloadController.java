/*
 * Exposes a POST download endpoint that fetches a pre-quote attachment for a conversation through
 * PreQuoteService and returns its bytes as a file. Any exception becomes an HTTP 400 response with
 * the exception message in the body.
 */
package kd.di.aiqia.webapi.agent.controller;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.HttpStatus;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.di.aiqia.business.prequote.PreQuoteService;

/**
 * @Description 下载接口
 */
@ApiController(value = "下载", desc = "下载")
@ApiMapping("/download")
public class DownloadController {

    private final static Log logger = LogFactory.getLog(LoginController.class);

    /**
     * A single shared service instance is used by every request, because it is a static field.
     */
    private final static PreQuoteService preQuoteService = new PreQuoteService();

    /*
     * 预报价单附件下载接口
     * */
    @ApiPostMapping(value = "preQuoteAttachment", desc = "下载预报价单附件")
    public CustomApiResult<OpenApiFile> preQuoteAttachment(@ApiParam("conversationId") Long conversationId,
                                                           @ApiParam(value = "type", example = "excel、image") String type) {
        try {
            // The raw map is read by two keys: "byte" holds the file content and "fileName" holds
            // the download name.
            Map map = preQuoteService.getPreQuoteAttachment(conversationId,type);
            byte[] resultFileData = (byte[]) map.get("byte");
            // String.valueOf turns a missing "fileName" entry into the text "null" instead of
            // throwing.
            String fileName = String.valueOf(map.get("fileName"));
            OpenApiFile result = new OpenApiFile(fileName, "application/octet-stream", true, resultFileData);
            return CustomApiResult.success(result);
        } catch (Exception ex) {
            // Sets the real HTTP status to 400 to match the "400" code in the body; this applies
            // to any exception, including a failed cast of "byte".
            ServiceApiContext.getResponse().setHttpStatus(HttpStatus.BAD_REQUEST.getStatusCode());
            return CustomApiResult.fail("400", "处理时发生错误：" + ex.getMessage());
        }
    }


}
