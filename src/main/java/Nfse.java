/*
 * Signs NFS-e XML with an enveloped XML signature (SHA-1 digest, RSA-SHA1, inclusive
 * canonicalization) using the first key entry of a PKCS#12 file, and returns the signed document
 * as one line of text. The four public methods share one pipeline: strip tabs and line breaks,
 * parse namespace-aware with external entities and external DTD loading off, build a Reference to
 * idTag and its SignedInfo, and load the key and certificate into a KeyInfo. assinarNFe then marks
 * Id attributes and inserts the Signature under the first element named tag, and the result is
 * serialized without an XML declaration and stripped of line breaks again. The methods differ only
 * in the Reference transforms (assinarNfseGINFES leaves out the canonicalization transform of
 * obterTransformacoes) and in the X509Data (assinarNfseAbrasfSalvador adds the subject name).
 * Nothing is kept between calls, and every call reopens the certificate file.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Nfse {
    
    /**
     * Signs xml and returns it as a single line. idTag goes into the Reference unchanged as its
     * URI, so a fragment such as "#L1" selects the element carrying Id="L1" once assinarNFe has
     * marked it. SENHA opens both the keystore and its key entry. tag names the element that
     * receives the Signature as its last child, and it may be a wrapper around the referenced
     * element rather than that element itself. The output matches assinarNfseDsf for the same
     * input.
     */
    public static String assinarNfseAbrasfBeloHorizonte(String xml, String idTag, String caminhoALRCertificado, String SENHA, String tag) throws Exception {
               
        String xmlAssinado;
             
        String stringXML = xml;

        // ********************************************************************************************
        // Removendo caracteres desnecessários do XML:

        stringXML = stringXML.replaceAll("\t", "");
        // The characters are removed before parsing, so the content that gets digested already
        // lacks them, and the same removal applied to the signed output later leaves that content
        // unchanged. They are also deleted inside text values, so a line break within a field's
        // text is lost rather than escaped.
        stringXML = stringXML.replaceAll("\n", "");
        stringXML = stringXML.replaceAll("\r", "");

        // ********************************************************************************************

        // ********************************************************************************************
        // Lendo o XML a ser assinado:

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder builderXML = dbf.newDocumentBuilder();

        DocumentBuilderFactory xmlFactoryUtf = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives each node its namespace URI, which canonicalization writes
        // into the digested bytes. setFeature throws ParserConfigurationException if the platform
        // parser does not recognise one of the feature names below.
        xmlFactoryUtf.setNamespaceAware(true);
        // Bloqueia entidades e DTDs externos:
        xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlFactoryUtf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builderUTF = xmlFactoryUtf.newDocumentBuilder();

        // The bytes are UTF-8. An encoding declaration in the XML that names another charset
        // would misread non-ASCII characters.
        InputStream inputStream = new ByteArrayInputStream(stringXML.getBytes("UTF-8"));
        // A malformed document fails here with a SAXException, before the keystore is opened.
        Document documentXML = builderUTF.parse(inputStream);        
        
        

        // ********************************************************************************************
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

        // The Reference digests with SHA-1 the node-set that idTag selects after the transforms
        // run. The enveloped-signature transform drops the Signature element from that set, which
        // is what lets the Signature sit inside the referenced element. The SignedInfo built next
        // holds this single Reference and is itself canonicalized and signed with RSA-SHA1, so
        // content outside the referenced subtree is not covered by the signature.
        Reference ref = null;

        // Método responsável por criar a referência à URI e suas transformadas:
        ref = fac.newReference(idTag, fac.newDigestMethod(DigestMethod.SHA1, null), obterTransformacoes(fac), null, null);

        // ********************************************************************************************

        // Criando a SignedInfo:
        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
        (C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));

        KeyInfoFactory kif = fac.getKeyInfoFactory();

        // The file is read on every call and closed by the try-with-resources. A wrong SENHA makes
        // load throw an IOException, so nothing gets signed.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream fis = new FileInputStream(caminhoALRCertificado)) {
            ks.load(fis, SENHA.toCharArray());
        }

        PrivateKey privateKey = null;
        X509Certificate cert = null;
        //  O keyEntry que é usado para recuperar a chave privada e o certificado do repositório:
        KeyStore.PrivateKeyEntry keyEntry = null;
               
        // The store must hold a private-key entry protected by the same SENHA. The loop stops at
        // the first alias, in the order aliases() returns them, for which isKeyEntry is true, and
        // casts that entry to PrivateKeyEntry. Aliases that hold only a certificate are passed
        // over.
        Enumeration<String> aliasesEnum = ks.aliases();
        
        // Usa a primeira entrada com chave privada:
        while (aliasesEnum.hasMoreElements()) {
            String alias = aliasesEnum.nextElement();
            if (ks.isKeyEntry(alias)) {
                keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias,new KeyStore.PasswordProtection(SENHA.toCharArray()));
                privateKey = keyEntry.getPrivateKey();
                break;
            }
        }

        // getCertificate returns the end-entity certificate of the entry's chain, so the KeyInfo
        // below carries the signer's certificate and no intermediate ones.
        cert = (X509Certificate) keyEntry.getCertificate();
        


        KeyInfo ki = null;
        X509Data xd = null;

        ArrayList<X509Certificate> x509List = new ArrayList<X509Certificate>();
        x509List.add(cert);

        xd = kif.newX509Data(x509List);

        ki = kif.newKeyInfo(Collections.singletonList(xd));

        // assinarNFe adds the Signature to documentXML in place and returns nothing. The
        // serialization below reads that same DOM, so it has to run after this call.
        assinarNFe(fac, si, privateKey, ki, documentXML, tag);

        String signed = "";
        OutputStream os = null;

        os = new ByteArrayOutputStream();

        // With no stylesheet the transformer copies the DOM unchanged, and omitting the
        // declaration makes the text begin at the root element's start tag.
        TransformerFactory tf = TransformerFactory.newInstance();

        Transformer trans = tf.newTransformer();

        java.util.Properties outputProperties = trans.getOutputProperties();
        outputProperties.put(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperties(outputProperties);

        trans.transform(new DOMSource(documentXML), new StreamResult(os));

        // The xml output method writes UTF-8 unless another encoding is set, and none is set here,
        // so decoding the bytes as UTF-8 gives back the same characters.
        signed = ((ByteArrayOutputStream) os).toString("UTF-8");

        // Line breaks in the serialized output are removed as well, including any inside Base64
        // values, where the CR is written as "&#13;". Whitespace in Base64 does not change the
        // decoded bytes.
        signed = signed.replaceAll("\t", "");
        signed = signed.replaceAll("\n", "");
        signed = signed.replaceAll("\r", "");
        signed = signed.replaceAll("&#13;", "");

        xmlAssinado = signed;

        return xmlAssinado;

    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
        /**
         * Follows the same steps as assinarNfseAbrasfBeloHorizonte, except that the Reference
         * lists only the enveloped-signature transform. The digest still equals the one produced
         * with the extra C14N transform, because a node-set left at the end of the transforms is
         * turned into bytes with inclusive canonical XML anyway. The difference shows only in the
         * Transforms element written into the Signature.
         */
        public static String assinarNfseGINFES(String xml, String idTag, String caminhoALRCertificado, String SENHA, String tag) throws Exception {
               
     
       String xmlAssinado = "";
       
       String stringXML =xml;
       
        // Tabs and line breaks are removed before parsing, as in the other methods, so the removal
        // after signing cannot alter digested content.
        stringXML = stringXML.replaceAll("\t", "");
        stringXML = stringXML.replaceAll("\n", "");
        stringXML = stringXML.replaceAll("\r", "");
                                                     
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder builderXML = dbf.newDocumentBuilder();
       
        DocumentBuilderFactory xmlFactoryUtf = DocumentBuilderFactory.newInstance();
        xmlFactoryUtf.setNamespaceAware(true);
        // Bloqueia entidades e DTDs externos:
        xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlFactoryUtf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builderUTF = xmlFactoryUtf.newDocumentBuilder();
       
        InputStream inputStream = new ByteArrayInputStream(stringXML.getBytes("UTF-8"));
        Document documentXML = builderUTF.parse(inputStream);
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
      Reference ref = null;
       
       // GINFES usa somente a transformada enveloped-signature:
       List<Transform> transformList = new ArrayList<Transform>();
       // enveloped-signature takes no parameters, hence the null spec, and the list holds exactly
       // this one Transform.
       transformList.add(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", (TransformParameterSpec) null));
       ref = fac.newReference(idTag, fac.newDigestMethod(DigestMethod.SHA1, null), transformList, null, null);

        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
            (C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections
            .singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        // Keystore loading and key selection follow the same rule as
        // assinarNfseAbrasfBeloHorizonte: the first alias with a key entry is used, and SENHA must
        // open both the file and the entry.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream fis = new FileInputStream(caminhoALRCertificado)) {
            ks.load(fis, SENHA.toCharArray());
        }

        PrivateKey privateKey = null;
        X509Certificate cert = null;  
        KeyStore.PrivateKeyEntry keyEntry = null;
       
         Enumeration<String> aliasesEnum = ks.aliases();
        
        while (aliasesEnum.hasMoreElements()) {
            String alias = aliasesEnum.nextElement();
            if (ks.isKeyEntry(alias)) {
                keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(
                alias, new KeyStore.PasswordProtection(
                    SENHA.toCharArray()));
                privateKey = keyEntry.getPrivateKey();
                break;
            }
        }
        
            cert = (X509Certificate) keyEntry.getCertificate();
        

        KeyInfo ki = null;
        X509Data xd = null;
        
        ArrayList<X509Certificate> x509List = new ArrayList<X509Certificate>();
        x509List.add(cert);

            xd = kif.newX509Data(x509List); 

        ki = kif.newKeyInfo(Collections.singletonList(xd));
        
        // Signing changes documentXML in place, appending the Signature as the last child of the
        // first element named tag.
        assinarNFe(fac, si, privateKey, ki, documentXML, tag);

        String signed = "";
        OutputStream os = null;

        os = new ByteArrayOutputStream();

        TransformerFactory tf = TransformerFactory
            .newInstance();
        Transformer trans = tf.newTransformer();
        
        
        java.util.Properties outputProperties = trans.getOutputProperties();
        outputProperties.put(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION,"yes");
        trans.setOutputProperties(outputProperties);
        
        
        trans.transform(new DOMSource(documentXML), new StreamResult(os));

        signed = ((ByteArrayOutputStream) os).toString("UTF-8");
        signed = signed.replaceAll("\t", "");
        signed = signed.replaceAll("\n", "");
        signed = signed.replaceAll("\r", "");
        signed = signed.replaceAll("&#13;", "");
        
        xmlAssinado = signed;
       
       
       
        return xmlAssinado;

    }
        
        
         /**
          * Follows the same steps as assinarNfseAbrasfBeloHorizonte, including obterTransformacoes
          * for the Reference. The one difference is the X509Data, which carries the certificate
          * holder's distinguished name ahead of the certificate itself.
          */
         public static String assinarNfseAbrasfSalvador(String xml, String idTag, String caminhoALRCertificado, String SENHA, String tag) throws Exception {
               
        String xmlAssinado = "";
        
             String stringXML =xml;
             
            stringXML = stringXML.replaceAll("\t", "");
            stringXML = stringXML.replaceAll("\n", "");
            stringXML = stringXML.replaceAll("\r", "");
         
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder builderXML = dbf.newDocumentBuilder();
       
        DocumentBuilderFactory xmlFactoryUtf = DocumentBuilderFactory.newInstance();
        xmlFactoryUtf.setNamespaceAware(true);
        // Bloqueia entidades e DTDs externos:
        xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlFactoryUtf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builderUTF = xmlFactoryUtf.newDocumentBuilder();
       
        InputStream inputStream = new ByteArrayInputStream(stringXML.getBytes("UTF-8"));
        Document documentXML = builderUTF.parse(inputStream);
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
      Reference ref = null;
            ref = fac.newReference(idTag, fac.newDigestMethod(DigestMethod.SHA1, null), obterTransformacoes(fac), null, null);

        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
            (C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections
            .singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream fis = new FileInputStream(caminhoALRCertificado)) {
            ks.load(fis, SENHA.toCharArray());
        }
        PrivateKey privateKey = null;
        X509Certificate cert = null;  
        KeyStore.PrivateKeyEntry keyEntry = null;
       
         Enumeration<String> aliasesEnum = ks.aliases();
        
                while (aliasesEnum.hasMoreElements()) {
            String alias = aliasesEnum.nextElement();
            if (ks.isKeyEntry(alias)) {
                keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(
                alias, new KeyStore.PasswordProtection(
                    SENHA.toCharArray()));
                privateKey = keyEntry.getPrivateKey();
                break;
            }
        }
        
            cert = (X509Certificate) keyEntry.getCertificate();
        

        KeyInfo ki = null;
        X509Data xd = null;
        
        // Salvador inclui o nome do titular além do certificado:
        ArrayList x509List=new ArrayList();
         // newX509Data turns a String entry into an X509SubjectName element and an X509Certificate
         // entry into an X509Certificate element, keeping list order, so the subject name comes
         // first. getName() gives the RFC 2253 form, e.g. "CN=Name,O=Org,C=BR". The raw ArrayList
         // is what lets both types share one list.
         x509List.add(cert.getSubjectX500Principal().getName());
         x509List.add(cert);
        
             xd = kif.newX509Data(x509List); 
        
        ki = kif.newKeyInfo(Collections.singletonList(xd));
        

        // The KeyInfo passed here holds both the subject name and the certificate, and assinarNFe
        // writes it into the Signature as built.
        assinarNFe(fac, si, privateKey, ki, documentXML, tag);

        String signed = "";
        OutputStream os = null;

        os = new ByteArrayOutputStream();

        TransformerFactory tf = TransformerFactory
            .newInstance();
        Transformer trans = tf.newTransformer();
        
        java.util.Properties outputProperties = trans.getOutputProperties();
        outputProperties.put(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION,"yes");
        trans.setOutputProperties(outputProperties);
        
        
        trans.transform(new DOMSource(documentXML), new StreamResult(os));

        signed = ((ByteArrayOutputStream) os).toString("UTF-8");
        signed = signed.replaceAll("\t", "");
        signed = signed.replaceAll("\n", "");
        signed = signed.replaceAll("\r", "");
        signed = signed.replaceAll("&#13;", "");
        
        xmlAssinado = signed;
       
         
         return xmlAssinado;

    }
  
     /**
      * Builds the same signature as assinarNfseAbrasfBeloHorizonte, with obterTransformacoes for
      * the Reference and only the signer certificate in the X509Data. The statements match one for
      * one.
      */
     public static String assinarNfseDsf(String xml, String idTag, String caminhoALRCertificado, String SENHA, String tag) throws Exception {
               
        String xmlAssinado = "";
        
             String stringXML =xml;
             
             stringXML = stringXML.replaceAll("\t", "");
             stringXML = stringXML.replaceAll("\n", "");
             stringXML = stringXML.replaceAll("\r", "");
         
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder builderXML = dbf.newDocumentBuilder();       
             DocumentBuilderFactory xmlFactoryUtf = DocumentBuilderFactory.newInstance();
             xmlFactoryUtf.setNamespaceAware(true);
             // Bloqueia entidades e DTDs externos:
             xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-general-entities", false);
             xmlFactoryUtf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             xmlFactoryUtf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
             DocumentBuilder builderUTF = xmlFactoryUtf.newDocumentBuilder();
       
             InputStream inputStream = new ByteArrayInputStream(stringXML.getBytes("UTF-8"));
             Document documentXML = builderUTF.parse(inputStream);
             XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
             Reference ref = null;
            ref = fac.newReference(idTag, fac.newDigestMethod(DigestMethod.SHA1, null), obterTransformacoes(fac), null, null);

        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
            (C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections
            .singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream fis = new FileInputStream(caminhoALRCertificado)) {
            ks.load(fis, SENHA.toCharArray());
        }
        PrivateKey privateKey = null;
        X509Certificate cert = null;  
        KeyStore.PrivateKeyEntry keyEntry = null;
       
         Enumeration<String> aliasesEnum = ks.aliases();
        
        while (aliasesEnum.hasMoreElements()) {
            String alias = aliasesEnum.nextElement();
            if (ks.isKeyEntry(alias)) {
                keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(
                alias, new KeyStore.PasswordProtection(
                    SENHA.toCharArray()));
                privateKey = keyEntry.getPrivateKey();
                break;
            }
        }
        
            cert = (X509Certificate) keyEntry.getCertificate();
        

        KeyInfo ki = null;
        X509Data xd = null;
        
        ArrayList<X509Certificate> x509List = new ArrayList<X509Certificate>();
        x509List.add(cert);

            xd = kif.newX509Data(x509List); 
        
        ki = kif.newKeyInfo(Collections.singletonList(xd));
        assinarNFe(fac, si, privateKey, ki, documentXML, tag);

        String signed = "";
        OutputStream os = null;

        os = new ByteArrayOutputStream();

        TransformerFactory tf = TransformerFactory
            .newInstance();
        Transformer trans = tf.newTransformer();
         java.util.Properties outputProperties = trans.getOutputProperties();
        outputProperties.put(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION,"yes");
        trans.setOutputProperties(outputProperties);
        trans.transform(new DOMSource(documentXML), new StreamResult(os));
        signed = ((ByteArrayOutputStream) os).toString("UTF-8");
        signed = signed.replaceAll("\t", "");
        signed = signed.replaceAll("\n", "");
        signed = signed.replaceAll("\r", "");
        signed = signed.replaceAll("&#13;", "");
        xmlAssinado = signed;
       
         return xmlAssinado;
    }
  
    // Assina o documento inserindo a assinatura no primeiro elemento com o nome "tag":
    private static void assinarNFe(XMLSignatureFactory fac, SignedInfo si, PrivateKey privateKey, KeyInfo ki, Document doc,
        String tag) throws Exception {
        DOMSignContext dsc = null;
        XMLSignature signature = null;
        
        // Marca os atributos Id como IDs do DOM, para que a URI da referência os encontre:
        NodeList elementos = doc.getElementsByTagName("*");
        // getElementsByTagName("*") visits every element in document order. Only an attribute
        // whose qualified name is exactly Id gets registered, so id or ID do not. Marking has to
        // come before sign, because the DOM lookup behind a "#value" URI finds elements by ID, and
        // without a DTD declaring them the parser registers no ID attributes. Two elements that
        // share one Id value leave that lookup ambiguous.
        for (int i = 0; i < elementos.getLength(); i++) {
            Element elemento = (Element) elementos.item(i);
            if (elemento.hasAttribute("Id")) {
                elemento.setIdAttribute("Id", true);
            }
        }

        // The first element in document order whose qualified name equals tag becomes the parent,
        // and the Signature is appended as its last child. A prefixed name such as ns:X matches
        // only a tag given with the same prefix. If nothing matches, item(0) is null and the
        // DOMSignContext constructor throws NullPointerException.
        dsc = new DOMSignContext(privateKey, doc.getElementsByTagName(tag).item(0));

        signature = fac.newXMLSignature(si, ki);
        // sign digests the Reference, signs the canonicalized SignedInfo with privateKey, and
        // fills in DigestValue and SignatureValue in the Signature element it adds to the DOM.
        signature.sign(dsc);
     
    }
    
    // Transformadas da referência: enveloped-signature e C14N inclusiva:
    private static List<Transform> obterTransformacoes(XMLSignatureFactory fac) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        List<Transform> transformList = new ArrayList<Transform>();
        // Neither transform takes parameters, so both get a null parameter spec.
        TransformParameterSpec tps = null;
        
        Transform envelopedTransform = null, cmTransform = null;
        
        envelopedTransform = fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", tps);
        // This URI is the same inclusive canonicalization without comments that SignedInfo uses
        // through CanonicalizationMethod.INCLUSIVE.
        cmTransform = fac.newTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", tps);
        // The order matters: enveloped-signature first removes the Signature from the node-set,
        // and the C14N transform then turns what is left into the bytes that get digested. The
        // Transforms element lists them in this same order.
        transformList.add(envelopedTransform);
        transformList.add(cmTransform);

        return transformList;
    }
    
}
