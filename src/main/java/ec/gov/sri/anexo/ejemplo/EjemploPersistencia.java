/*
 * README example: opens the persistence unit, stores supplier exclusions and error-log rows, and
 * prints what each named query returns. The RUC to look up may be given on the command line.
 */
package ec.gov.sri.anexo.ejemplo;

import ec.gov.sri.anexo.modelo.RigGprExclusionProveedor;
import ec.gov.sri.anexo.modelo.RigIceBitacoraError;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.sql.rowset.serial.SerialBlob;

public final class EjemploPersistencia {

    private EjemploPersistencia() {
    }

    public static void main(String[] args) throws SQLException {
        // The default RUC is the one stored twice below, so without an argument the RUC lookups
        // have rows to show.
        String ruc = args.length > 0 ? args[0] : "1790011674001";
        // The factory and the manager are both closed in the finally block, manager first, even
        // when a persist or query fails.
        EntityManagerFactory fabrica = Persistence.createEntityManagerFactory("anexo");
        EntityManager em = fabrica.createEntityManager();
        try {
            // All five rows go in one transaction, so none of them is committed unless every
            // persist succeeds.
            em.getTransaction().begin();
            em.persist(exclusion("1790011674001", "ACT"));
            em.persist(exclusion("1710034065001", "ACT"));
            // A second row for the same RUC with estado "INA" gives that RUC one "ACT" row and one
            // "INA" row.
            em.persist(exclusion("1790011674001", "INA"));
            // Informant, period 202608, year "2026" and code "IFI" match the parameters of the
            // findPorInformantePeriodo query below when the default RUC is used.
            RigIceBitacoraError conArchivo = new RigIceBitacoraError(null, "IFI", 202608, new Date(),
                    "1790011674001", "carga", "2026");
            // The message is 34 ASCII characters, so its UTF-8 bytes give a 34-byte blob, printed
            // later as "archivo de 34 bytes".
            conArchivo.setArchivoError(new SerialBlob("Registro 1001: Provincia no valida".getBytes(StandardCharsets.UTF_8)));
            em.persist(conArchivo);
            // This row has a different RUC, period 202607 and no file, so it appears only in
            // findAll and prints without the file suffix.
            em.persist(new RigIceBitacoraError(null, "IFI", 202607, new Date(), "1710034065001", "carga", "2026"));
            em.getTransaction().commit();
            // Clearing the persistence context makes the queries return instances freshly read
            // from the database instead of the objects just persisted.
            em.clear();

            for (String consulta : new String[] {"findAll", "findActivos"}) {
                System.out.println(consulta + ":");
                // Named queries are looked up as entity name, a dot and the query name; the cast
                // holds only while these queries return that entity.
                for (Object fila : em.createNamedQuery("RigGprExclusionProveedor." + consulta).getResultList()) {
                    imprimir((RigGprExclusionProveedor) fila);
                }
            }
            for (String consulta : new String[] {"findByRuc", "findActivoByRuc"}) {
                System.out.println(consulta + " " + ruc + ":");
                // Both RUC queries take the same single "ruc" parameter.
                for (Object fila : em.createNamedQuery("RigGprExclusionProveedor." + consulta)
                        .setParameter("ruc", ruc).getResultList()) {
                    imprimir((RigGprExclusionProveedor) fila);
                }
            }
            System.out.println("RigIceBitacoraError.findAll:");
            for (Object fila : em.createNamedQuery("RigIceBitacoraError.findAll").getResultList()) {
                imprimir((RigIceBitacoraError) fila);
            }
            System.out.println("RigIceBitacoraError.findPorInformantePeriodo " + ruc + " 202608 2026 IFI:");
            for (Object fila : em.createNamedQuery("RigIceBitacoraError.findPorInformantePeriodo")
                    .setParameter("informante", ruc).setParameter("periodo", 202608)
                    .setParameter("anio", "2026").setParameter("codigoOperativo", "IFI").getResultList()) {
                imprimir((RigIceBitacoraError) fila);
            }
        } finally {
            em.close();
            fabrica.close();
        }
    }

    /**
     * Sets the state and the creation audit fields only; no key is set here.
     */
    private static RigGprExclusionProveedor exclusion(String ruc, String estado) {
        RigGprExclusionProveedor exclusion = new RigGprExclusionProveedor();
        exclusion.setRucProveedor(ruc);
        exclusion.setEstado(estado);
        exclusion.setFechaCrea(new Date());
        exclusion.setUsuarioCrea("ejemplo");
        return exclusion;
    }

    private static void imprimir(RigGprExclusionProveedor fila) {
        System.out.println("  " + fila.getCodigoExclusionProveedor() + " " + fila.getRucProveedor() + " "
                + fila.getEstado());
    }

    /**
     * Blob.length() can throw SQLException; a row without a file prints no suffix.
     */
    private static void imprimir(RigIceBitacoraError fila) throws SQLException {
        System.out.println("  " + fila.getCodigoIceBitacoraError() + " " + fila.getNumeroRucInformante() + " "
                + fila.getCodigoSriPeriodo() + " " + fila.getAnioAnexo() + " " + fila.getCodigoOperativo()
                + (fila.getArchivoError() == null ? "" : ", archivo de " + fila.getArchivoError().length() + " bytes"));
    }
}
