/*
 * Exercises the JPA mappings and named queries of two entities against the "anexo" persistence
 * unit. Before each test, abrir creates a new factory and entity manager. The test saves its rows
 * with guardar, then runs queries and checks counts, keys and stored content. Afterwards, cerrar
 * closes both. Because guardar clears the context, every row read back is a new instance loaded
 * from the store, not the object that was just saved.
 */
package ec.gov.sri.anexo.modelo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.TypedQuery;
import javax.sql.rowset.serial.SerialBlob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ModeloPersistenciaTest {

    private EntityManagerFactory fabrica;
    private EntityManager em;

    /**
     * The exact findAll counts below assume that each test starts with empty tables for these
     * entities.
     */
    @Before
    public void abrir() {
        fabrica = Persistence.createEntityManagerFactory("anexo");
        em = fabrica.createEntityManager();
    }

    @After
    public void cerrar() {
        em.close();
        fabrica.close();
    }

    /**
     * All rows are saved in one transaction. After commit the generated keys can be read on the
     * passed objects, and clear() detaches those objects so later reads cannot return them from
     * the context.
     */
    private void guardar(Object... filas) {
        em.getTransaction().begin();
        for (Object fila : filas) {
            em.persist(fila);
        }
        em.getTransaction().commit();
        em.clear();
    }

    /**
     * Sets only the RUC and the state; the key is left null so the store generates it.
     */
    private static RigGprExclusionProveedor exclusion(String ruc, String estado) {
        RigGprExclusionProveedor exclusion = new RigGprExclusionProveedor();
        exclusion.setRucProveedor(ruc);
        exclusion.setEstado(estado);
        return exclusion;
    }

    @Test
    public void exclusionesActivasPorRuc() {
        RigGprExclusionProveedor activa = exclusion("1790011674001", "ACT");
        RigGprExclusionProveedor inactiva = exclusion("1790011674001", "INA");
        guardar(activa, exclusion("1710034065001", "ACT"), inactiva);
        assertNotNull(activa.getCodigoExclusionProveedor());
        // Keys must grow in persist order: the inactive row was persisted third, after the active
        // one.
        assertTrue(inactiva.getCodigoExclusionProveedor() > activa.getCodigoExclusionProveedor());

        // There are three rows: two ACT rows under different RUCs and one INA row sharing the
        // first RUC. So findActivos gives 2, findByRuc gives 2 whatever the state, and
        // findActivoByRuc gives only the ACT row.
        assertEquals(3, em.createNamedQuery("RigGprExclusionProveedor.findAll").getResultList().size());
        List<RigGprExclusionProveedor> activos = em.createNamedQuery("RigGprExclusionProveedor.findActivos",
                RigGprExclusionProveedor.class).getResultList();
        assertEquals(2, activos.size());
        assertTrue(activos.stream().allMatch(e -> "ACT".equals(e.getEstado())));
        assertEquals(2, em.createNamedQuery("RigGprExclusionProveedor.findByRuc")
                .setParameter("ruc", "1790011674001").getResultList().size());
        List<RigGprExclusionProveedor> activo = em.createNamedQuery("RigGprExclusionProveedor.findActivoByRuc",
                RigGprExclusionProveedor.class).setParameter("ruc", "1790011674001").getResultList();
        assertEquals(1, activo.size());
        assertEquals(activa.getCodigoExclusionProveedor(), activo.get(0).getCodigoExclusionProveedor());
    }

    @Test
    public void bitacoraPorInformantePeriodoConSuArchivo() throws Exception {
        byte[] archivo = "Registro 1001: Provincia no valida".getBytes(StandardCharsets.UTF_8);
        RigIceBitacoraError error = new RigIceBitacoraError(null, "IFI", 202608, new Date(), "1790011674001",
                "carga", "2026");
        error.setArchivoError(new SerialBlob(archivo));
        RigIceBitacoraError otro = new RigIceBitacoraError(null, "IFI", 202607, new Date(), "1790011674001",
                "carga", "2026");
        guardar(error, otro);
        assertNotNull(error.getCodigoIceBitacoraError());
        assertNotEquals(error.getCodigoIceBitacoraError(), otro.getCodigoIceBitacoraError());
        assertEquals(2, em.createNamedQuery("RigIceBitacoraError.findAll").getResultList().size());

        // Each case changes one parameter (informante, periodo, anio or codigoOperativo) from the
        // first saved error and gives the expected row count. Only the first case matches, and the
        // second saved row, with period 202607, must match none of the cases.
        Object[][] casos = {{"1790011674001", 202608, "2026", "IFI", 1}, {"1710034065001", 202608, "2026", "IFI", 0},
            {"1790011674001", 202606, "2026", "IFI", 0}, {"1790011674001", 202608, "2025", "IFI", 0},
            {"1790011674001", 202608, "2026", "DIM", 0}};
        for (Object[] caso : casos) {
            TypedQuery<RigIceBitacoraError> consulta = em.createNamedQuery(
                    "RigIceBitacoraError.findPorInformantePeriodo", RigIceBitacoraError.class)
                    .setParameter("informante", caso[0]).setParameter("periodo", caso[1])
                    .setParameter("anio", caso[2]).setParameter("codigoOperativo", caso[3]);
            List<RigIceBitacoraError> filas = consulta.getResultList();
            assertEquals(caso[0] + " " + caso[1] + " " + caso[2] + " " + caso[3], caso[4], filas.size());
            if (!filas.isEmpty()) {
                RigIceBitacoraError leido = filas.get(0);
                assertEquals(error.getCodigoIceBitacoraError(), leido.getCodigoIceBitacoraError());
                // Blob positions start at 1, so the whole file is read from position 1 for its
                // full length and compared byte for byte.
                assertArrayEquals(archivo, leido.getArchivoError().getBytes(1, (int) leido.getArchivoError().length()));
            }
        }
    }
}
