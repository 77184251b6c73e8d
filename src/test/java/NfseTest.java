/*
 * Runs four Nfse signing methods on one sample XML with the test PKCS12 keystore. Each output is
 * parsed back and its enveloped XML signature is validated against the keystore certificate's
 * public key. The first reference's transforms and the children of X509Data are then compared with
 * the layout's expected values. A separate test checks which exception surfaces for a wrong
 * password, a missing tag and an unknown Id.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class NfseTest {

    static final String CERTIFICADO = "src/test/resources/teste.p12";
    static final String SENHA = "senha123";
    /**
     * The tab, LF, CRLF and the non-ASCII "ç" let verificar confirm that line breaks are removed
     * while text content survives unescaped.
     */
    static final String XML = "<EnviarLoteRpsEnvio xmlns=\"http://www.abrasf.org.br/nfse.xsd\">\n"
            + "\t<LoteRps Id=\"lote1\"><NumeroLote>7</NumeroLote><Discriminacao>Serviço</Discriminacao></LoteRps>\r\n</EnviarLoteRpsEnvio>";
    static final List<String> SO_ENVELOPED = List.of(Transform.ENVELOPED);
    static final List<String> ENVELOPED_E_C14N = List.of(Transform.ENVELOPED, CanonicalizationMethod.INCLUSIVE);

    /**
     * Matches the parameter list of the Nfse signing methods, so they can be passed as method
     * references.
     */
    interface Assinador {
        String assinar(String xml, String idTag, String certificado, String senha, String tag) throws Exception;
    }

    static X509Certificate certificado() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream fis = new FileInputStream(CERTIFICADO)) {
            ks.load(fis, SENHA.toCharArray());
        }
        // The certificate is looked up under the alias "teste" inside the keystore.
        return (X509Certificate) ks.getCertificate("teste");
    }

    @Test
    void beloHorizonte() throws Exception {
        verificar(Nfse::assinarNfseAbrasfBeloHorizonte, ENVELOPED_E_C14N, "X509Certificate");
    }

    @Test
    void ginfes() throws Exception {
        verificar(Nfse::assinarNfseGINFES, SO_ENVELOPED, "X509Certificate");
    }

    @Test
    void salvador() throws Exception {
        verificar(Nfse::assinarNfseAbrasfSalvador, ENVELOPED_E_C14N, "X509SubjectName X509Certificate");
    }

    @Test
    void dsf() throws Exception {
        verificar(Nfse::assinarNfseDsf, ENVELOPED_E_C14N, "X509Certificate");
    }

    @Test
    void senhaErradaTagOuIdAusentesLancam() {
        // A wrong password fails while loading the PKCS12 file. An unknown tag gives a
        // NullPointerException. "#lote2" matches no Id, so the reference cannot be resolved.
        assertThrows(IOException.class, () -> Nfse.assinarNfseAbrasfBeloHorizonte(XML, "#lote1", CERTIFICADO, "errada", "EnviarLoteRpsEnvio"));
        assertThrows(NullPointerException.class, () -> Nfse.assinarNfseAbrasfBeloHorizonte(XML, "#lote1", CERTIFICADO, SENHA, "NaoExiste"));
        assertThrows(XMLSignatureException.class, () -> Nfse.assinarNfseAbrasfBeloHorizonte(XML, "#lote2", CERTIFICADO, SENHA, "EnviarLoteRpsEnvio"));
    }

    static void verificar(Assinador assinador, List<String> transformadas, String conteudoX509Data) throws Exception {
        String assinado = assinador.assinar(XML, "#lote1", CERTIFICADO, SENHA, "EnviarLoteRpsEnvio");
        assertTrue(assinado.startsWith("<EnviarLoteRpsEnvio"), assinado);
        // Any tab, CR or LF, or a CR escaped as "&#13;", anywhere in the output fails the test.
        assertFalse(assinado.matches("(?s).*[\t\n\r].*") || assinado.contains("&#13;"), assinado);
        assertTrue(assinado.contains("<Discriminacao>Serviço</Discriminacao>"), assinado);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Without a schema the parser does not treat Id as an ID attribute, so it is marked on
        // LoteRps before "#lote1" can be dereferenced.
        Element raiz = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(assinado.getBytes("UTF-8"))).getDocumentElement();
        ((Element) raiz.getFirstChild()).setIdAttribute("Id", true);
        // The signature must be the last child of the root element named by the tag argument.
        Element assinatura = (Element) raiz.getLastChild();
        assertEquals("Signature", assinatura.getLocalName());

        DOMValidateContext contexto = new DOMValidateContext(certificado().getPublicKey(), assinatura);
        // Validation runs with the JDK's secure-validation restrictions switched off.
        contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto);
        assertTrue(xmlSignature.validate(contexto));

        List<String> algoritmos = new ArrayList<>();
        // Only the first reference is inspected, and List equality also checks the transform
        // order.
        for (Object t : ((Reference) xmlSignature.getSignedInfo().getReferences().get(0)).getTransforms()) {
            algoritmos.add(((Transform) t).getAlgorithm());
        }
        assertEquals(transformadas, algoritmos);

        List<String> filhos = new ArrayList<>();
        // Text nodes have a null local name and would join as "null". For example, whitespace
        // inside X509Data would make Salvador yield "null X509SubjectName…" instead of
        // "X509SubjectName X509Certificate".
        for (Node n = assinatura.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Data").item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            filhos.add(n.getLocalName());
        }
        assertEquals(conteudoX509Data, String.join(" ", filhos));
    }
}
