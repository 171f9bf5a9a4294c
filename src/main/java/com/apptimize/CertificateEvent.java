package com.apptimize;

import java.security.cert.X509Certificate;

/**
 * The detail of a {@link EventType#CERTIFICATE} report: the app's signing certificate.
 */
final class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
