package com.evdero.sqlife.ai;

import java.net.URI;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * An MCP server the assistant may call: either reached over HTTP at an endpoint with extra
 * headers, or started locally as a command with arguments. Saved as a JSON array in the prefs.
 */
public record ExternalMcpServerConfig(boolean enabled, String namespace, Type type, URI endpoint,
                                      Map<String, String> headers, String command, List<String> arguments) {
    private static final ObjectMapper JSON = new ObjectMapper();

    public enum Type { HTTP, LOCAL }

    public ExternalMcpServerConfig {
        headers = headers == null ? Map.of() : headers;
        arguments = arguments == null ? List.of() : arguments;
    }

    public ExternalMcpServerConfig(boolean enabled, String namespace, URI endpoint, Map<String, String> headers) {
        this(enabled, namespace, Type.HTTP, endpoint, headers, null, List.of());
    }

    public static ExternalMcpServerConfig local(boolean enabled, String namespace, String command, List<String> arguments) {
        return new ExternalMcpServerConfig(enabled, namespace, Type.LOCAL, null, Map.of(), command, arguments);
    }

    /** What the server is reached by: the command line of a local server, else the endpoint. */
    public String target() {
        if (type == Type.LOCAL) return arguments.isEmpty() ? command : command + " " + String.join(" ", arguments);
        return endpoint == null ? "" : endpoint.toString();
    }

    public static String encode(List<ExternalMcpServerConfig> configs) {
        try {
            return JSON.writeValueAsString(configs);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static List<ExternalMcpServerConfig> decode(String json) throws Exception {
        return JSON.readValue(json, new TypeReference<List<ExternalMcpServerConfig>>() {
        });
    }
}
