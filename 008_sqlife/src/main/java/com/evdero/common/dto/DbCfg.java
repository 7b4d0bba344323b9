package com.evdero.common.dto;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * A saved connection. An SSH connection keeps its server in sshConfig and client options, such as
 * the console font size, under dbOpt "Client".
 */
@Data
public class DbCfg {
    private String dbType;
    private String dbName;
    private String dbUser;
    private String dbIdentifier;
    private Map<String, Object> dbOpt = new HashMap<>();
    private SshConfig sshConfig;

    @Data
    public static class SshConfig {
        private boolean active;
        private String host;
        private Integer port;
        private String user;
        /** "password" or "key". */
        private String authType;
        private String password;
        private String keyPath;
        private String keyPassphrase;
    }
}
