/*
 * Holds the settings used by the OCSP test clients as public fields on a ConfigObj subclass: a
 * Base64 test certificate plus a server host and port. A static block registers this class with
 * FindConfigFile as soon as the class loads, before any instance exists. getInstance creates one
 * shared instance on first call and returns it afterwards. The instance's configuration store is
 * the one CfgStore supplies.
 */
package test.pki.platform.api.ocsp;

import koal.common.config.ConfigObj;
import koal.common.config.store.IConfigStore;
import koal.pki.platform.api.share.cfg.CfgStore;
import koal.pki.platform.api.share.cfg.FindConfigFile;

public class OcspTestConfig extends ConfigObj {
	private static final long serialVersionUID = 1L;
    private static OcspTestConfig hInst = null;
    static {
        // 静态绑定配置对象类型
        FindConfigFile.setClaz(OcspTestConfig.class);
    }
    public static OcspTestConfig getInstance() {
        if (hInst == null) {
            hInst = new OcspTestConfig();
            hInst.init();
        }
        return hInst;
    }
    public OcspTestConfig() {
        init();
    }
    /**
     * Supplies the store obtained from CfgStore to the ConfigObj machinery.
     */
    protected IConfigStore getCfgStore() {
        return CfgStore.getCfgStore();
    }
    /**
     * An item's description is simply its name returned unchanged.
     */
    public String getDescript(String item) {
        return item;
    }
    
    /**
     * Accepts any loaded configuration without checks.
     */
    public void verifyConfig() throws Exception {

    }
    
    /**
     * Base64 text of a DER certificate, split across concatenated literals; MultiThreadClient and
     * SimpleHttpClient both build their OCSP request from it.
     */
    public String B64OCSPTESTCERT = "MIIC8DCCAdigAwIBAgIILTXlFQAAAAQwDQYJKoZIhvcNAQEFBQAwQTELMAkGA1UEBhMCQ04xDTALBgNVBAoMBFJvb3QxDTALBgNVBAsMBFJvb3QxFDASBgNVBAMMC1Jvb3RBZG1pbkNBMB4XDTEwMDEyOTA3NDAyOFoXDTE1MDEyODA3NDAyOFowGDEWMBQGA1UEAwwNMTkyLjE2OC4xNzAuMTCB" +
    "nzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAlzBKwZ9ihgwHCjpfwzkWWPGo6SHiTwkCCHi/hWRF7bfDHW4vGfZ0Ub7qlTYUQjvcMCFceZhuouFEwR+L7RdLk5JalfIfrvKpX8u/O7NEpO7V1HtkLd4p5FinQIIdx3F/gz39h5QtFX4nxh+HpjYK" +
    "mOpOx+uXL7Wo8FEKfNHVQasCAwEAAaOBmDCBlTAPBgNVHRMBAQAEBTADAQEAMBYGA1UdJQEBAAQMMAoGCCsGAQUFBwMBMA4GA1UdDwEBAAQEAwIAwDAUBglghkgBhvhCAQEBAQAEBAMCAEAwIgYDVR0jAQEABBgwFoAUDoW5xRmDHQXcAnkN" +
    "eqjyrVDKj/gwIAYDVR0OAQEABBYEFIZddz+hd0b2UzURCFiuYkKZ+N//MA0GCSqGSIb3DQEBBQUAA4IBAQB7jENITOblRksWJvRijmx7HRz9RSvplk1yZDsqyfgz/gVRVFOL2+1fZyhbPkZBr+heGD2q+gnOP183WKtSFtX7n5kRX27HVHDF" +
    "1N20JAUPMJokn/mL8zsjbacFkDWZP2c0YfXdleZ2IeH+iDP+u+Bn+hEPaAujgjGsG+V4A/p6DSVHT1JjxWvi/oXOlIB8rrpdxO5e+62Y+A534fbV8RmIHhBixpOc5E3WeOXiTl2knqAWrYdOyrKeuD/f/r7fKMxHtwILzoSVairlCbH5VHTPFKVV" +
    "91d90OSl9r8Lf2fEO/lnNNC25Nt29qBDRToZWUp8M9jJmyKqUhactP7qenS+";
    
    public String OCSP_IP = "127.0.0.1";
    public int OCSP_PORT = 3018;
}
