package standin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.common.spi.ICustomApiServlet;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.di.aiqia.webapi.agent.controller.DownloadController;
import kd.di.aiqia.webapi.agent.controller.LoginController;
import kd.di.aiqia.webapi.agent.qacontroller.ProtocolController;

/**
 * 平台 OpenAPI 宿主的替身（stand-in）：Jetty 服务，按注解路由到控制器，见 README。启动参数：端口 数据文件
 */
public class OpenApiHost extends HttpServlet {

    static final ObjectMapper MAPPER = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    private final Map<String, Object[]> routes = new HashMap<>();

    public OpenApiHost() throws ReflectiveOperationException {
        // Only these three controllers get routes; the platform host serves every registered API.
        for (Class<?> type : List.of(LoginController.class, DownloadController.class, ProtocolController.class)) {
            Object controller = type.getDeclaredConstructor().newInstance();
            String mapping = type.getAnnotation(ApiMapping.class).value() + "/";
            if (controller instanceof ICustomApiServlet) {
                routes.put("POST " + mapping + type.getSimpleName(), new Object[]{controller,
                        type.getMethod("doAction", HttpServletRequest.class, HttpServletResponse.class)});
            }
            for (Method method : type.getMethods()) {
                ApiGetMapping get = method.getAnnotation(ApiGetMapping.class);
                ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
                if (get != null || post != null) {
                    routes.put(get != null ? "GET " + mapping + get.value() : "POST " + mapping + post.value(), new Object[]{controller, method});
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]).join();
    }

    public static Server start(int port, String dataFile) throws Exception {
        Map<String, List<Map<String, Object>>> data = MAPPER.readValue(new File(dataFile), Map.class);
        BusinessDataServiceHelper.TABLES.clear();
        data.forEach((entityName, rows) -> rows.forEach(row -> {
            DynamicObject object = new DynamicObject(entityName);
            row.forEach(object::set);
            SaveServiceHelper.save(new DynamicObject[]{object});
        }));
        return serve(port, new OpenApiHost());
    }

    static Server serve(int port, HttpServlet servlet) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(servlet), "/*");
        server.setHandler(handler);
        server.start();
        return server;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Object[] route = routes.get(request.getMethod() + " " + request.getPathInfo());
        Parameter[] parameters = ((Method) route[1]).getParameters();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Class<?> type = parameters[i].getType();
            String value = request.getParameter(parameters[i].getName());
            arguments[i] = type == HttpServletRequest.class ? request : type == HttpServletResponse.class ? response
                    : value == null || type == String.class ? value : Long.valueOf(value);
        }
        ServiceApiContext.getResponse().setHttpStatus(200);
        Object result;
        try {
            result = ((Method) route[1]).invoke(route[0], arguments);
        } catch (ReflectiveOperationException e) {
            throw new ServletException(e);
        }
        if (result instanceof CustomApiResult) {
            response.setStatus(ServiceApiContext.getResponse().getHttpStatus());
            Object resultData = ((CustomApiResult<?>) result).getData();
            if (resultData instanceof OpenApiFile) {
                OpenApiFile file = (OpenApiFile) resultData;
                response.setContentType(file.getContentType());
                response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
                response.getOutputStream().write(file.getData());
            } else {
                response.setContentType("application/json;charset=UTF-8");
                MAPPER.writeValue(response.getOutputStream(), result);
            }
        }
    }
}
