package kd.bos.openapi.common.spi;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台自定义 API 接口的替身（stand-in）。
 */
public interface ICustomApiServlet extends Serializable {

    String getInputParameter();

    String getOutputParameter();

    void doAction(HttpServletRequest request, HttpServletResponse response);
}
