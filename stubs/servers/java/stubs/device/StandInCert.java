// Stand-in support (test side, not part of the app): the self-signed certificate of the device
// stand-ins, so a test can install it where the app reads device certificates (files/cer/IDS,
// files/cer/UPS5000, ...), as the certificate-change job does. The app reads them from one fixed
// folder, which every test run on the machine shares (runs of other checkouts side by side; a
// certificate another run installs there fails this run's handshakes), so every stand-in uses the one
// key pair kept in stubs/servers/device/standin.p12 (password "standin", made with the JDK's keytool:
// -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -startdate -1d
// -dname "CN=device stand-in" -ext SAN=ip:127.0.0.1,dns:localhost; standin.cer is its -exportcert -rfc)
// and each install writes the same certificate.
package stubs.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInCert {
    public final File keyStore;
    public final File certFile;
    private final char[] password;

    private StandInCert(File keyStore, File certFile, char[] password) {
        this.keyStore = keyStore;
        this.certFile = certFile;
        this.password = password;
    }

    public static final File KEPT_DIR = new File("stubs/servers/device");

    /** The stand-ins' key store and certificate, copied into dir as name.p12 and name.cer. */
    public static StandInCert create(String name, File dir) throws IOException {
        dir.mkdirs();
        File ks = new File(dir, name + ".p12");
        File cer = new File(dir, name + ".cer");
        Files.copy(new File(KEPT_DIR, "standin.p12").toPath(), ks.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(KEPT_DIR, "standin.cer").toPath(), cer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new StandInCert(ks, cer, "standin".toCharArray());
    }

    /** Installs the certificate where the app reads it (path), as CloudStandIn.installCertificate does. */
    public void install(String path) throws IOException {
        File cer = new File(path);
        cer.getParentFile().mkdirs();
        Files.copy(certFile.toPath(), cer.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
        return ctx;
    }

    public Certificate certificate() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        return ks.getCertificate(ks.aliases().nextElement());
    }
}
