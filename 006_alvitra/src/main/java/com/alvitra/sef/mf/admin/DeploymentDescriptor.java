package com.alvitra.sef.mf.admin;

/**
 * How a node is deployed: the principal its components run as.
 */
public class DeploymentDescriptor {
    private final String securityPrincipal;

    public DeploymentDescriptor(String securityPrincipal) {
        this.securityPrincipal = securityPrincipal;
    }

    public String getSecurityPrincipal() {
        return securityPrincipal;
    }
}
