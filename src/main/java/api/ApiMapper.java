/*
 * Maps a service request to a CoreRequest that keeps only userId, and wraps a data string in an
 * ApiResponse.
 */
package api;

import model.CoreRequest;

/**
 * 服务请求与存储请求之间的转换
 */
public class ApiMapper {
    public static CoreRequest toCoreRequest(ApiRequest request) {
        return new CoreRequest(request.userId);
    }

    public static ApiResponse toApiResponse(String data) {
        return new ApiResponse(data);
    }
}
