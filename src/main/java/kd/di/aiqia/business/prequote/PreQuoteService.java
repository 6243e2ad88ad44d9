/*
 * Returns the pre-quote attachment of a conversation. The conversation's aiqa_prequote record
 * stores a file path in its excel or image field, and the file at that path is read and returned
 * under "byte", with the path's last segment under "fileName".
 */
package kd.di.aiqia.business.prequote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.AttachmentFileService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.di.aiqia.common.utils.StringUtil;

/**
 * 预报价单服务
 */
public class PreQuoteService {

    /*
     * 获取会话的预报价单附件(type:excel、image)，返回附件内容byte与文件名fileName
     * */
    public Map<String, Object> getPreQuoteAttachment(Long conversationId, String type) throws IOException {
        QFilter qFilter = new QFilter("conversationid", "=", conversationId);
        DynamicObject preQuote = BusinessDataServiceHelper.loadSingleFromCache("aiqa_prequote", new QFilter[]{qFilter});
        // && binds tighter than ||, so this throws on a missing record, on a type other than excel
        // or image, or on an empty path in that field.
        if (preQuote == null || !"excel".equals(type) && !"image".equals(type) || StringUtil.isEmpty(preQuote.getString(type))) {
            throw new KDException(new ErrorCode("400", "会话" + conversationId + "没有" + type + "类型的预报价单附件"));
        }
        String path = preQuote.getString(type);
        Map<String, Object> result = new HashMap<>(4);
        result.put("byte", AttachmentFileService.read(path));
        // For prequote/1001/quote.xlsx this gives quote.xlsx; without a slash, lastIndexOf is -1
        // and the whole path is kept.
        result.put("fileName", path.substring(path.lastIndexOf('/') + 1));
        return result;
    }
}
