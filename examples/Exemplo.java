import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Exemplo: assina um XML no layout ABRASF Belo Horizonte e mostra o SHA1.hash de um texto.
 * Uso: java -cp target/classes examples/Exemplo.java arquivo.xml idTag certificado.p12 senha tag texto
 */
public class Exemplo {
    public static void main(String[] args) throws Exception {
        String xml = Files.readString(Path.of(args[0]));
        // Arguments follow the Nfse order: idTag, certificate path, password, then the tag to
        // sign.
        System.out.println(Nfse.assinarNfseAbrasfBeloHorizonte(xml, args[1], args[2], args[3], args[4]));
        System.out.println(SHA1.hash(args[5]));
    }
}
