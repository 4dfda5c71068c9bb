// Stand-in support (test side, not part of the app): makes a self-signed certificate for a device
// stand-in with the JDK's keytool and exports it, so a test can install it where the app reads
// device certificates (files/cer/IDS, files/cer/UPS5000, ...), as the certificate-change job does.
package stubs.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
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

    /** Makes a new key pair and a self-signed certificate for CN=name, SAN ip 127.0.0.1. */
    public static StandInCert create(String name, File dir) throws IOException, InterruptedException {
        dir.mkdirs();
        byte[] rnd = new byte[12];
        new SecureRandom().nextBytes(rnd);
        StringBuilder pw = new StringBuilder();
        for (byte b : rnd) {
            pw.append(String.format("%02x", b));
        }
        File ks = new File(dir, name + ".p12");
        File cer = new File(dir, name + ".cer");
        ks.delete();
        cer.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        run(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + name, "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", pw.toString(), "-keypass", pw.toString());
        run(keytool, "-exportcert", "-alias", name, "-rfc", "-keystore", ks.getPath(),
                "-storepass", pw.toString(), "-file", cer.getPath());
        return new StandInCert(ks, cer, pw.toString().toCharArray());
    }

    private static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", cmd));
        }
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
