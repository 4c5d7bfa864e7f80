/*
 * Runs the IFI validation end to end on the sample ejemplo/ifi.xml. Each test edits the sample
 * text, validates it through EjemploIfi.validar with an Ifi or DIMMIfi declaration object, and
 * checks the ERROR messages that come back. The unchanged sample gives no errors, so each edit
 * isolates the rule it triggers.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.digester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ec.gov.sri.anexo.ejemplo.EjemploIfi;
import ec.gov.sri.anexo.servicio.mid.validaciones.dimm.validaciones.xml.DIMMIfi;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.Ifi;
import ec.gov.sri.validacion.Critica;
import ec.gov.sri.validacion.Severidad;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParserValidacionIfiTest {

    /**
     * Includes the opening reverso tag, so replacing it renumbers only the reversal and not the
     * final transaction that is also numbered 1001.
     */
    private static final String REVERSO_1001 = "<reverso>\n    <numeroTrx>1001";

    /**
     * Changes come as search and replacement pairs, applied in order, and each pair replaces every
     * occurrence of its search text; an odd count fails on the missing replacement. The contains
     * check keeps a test from passing after its search text has vanished from the sample.
     */
    private static List<String> errores(Ifi declaracion, String... cambios) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("ejemplo/ifi.xml")), StandardCharsets.UTF_8);
        for (int i = 0; i < cambios.length; i += 2) {
            assertTrue(cambios[i], xml.contains(cambios[i]));
            xml = xml.replace(cambios[i], cambios[i + 1]);
        }
        List<String> errores = new ArrayList<String>();
        for (Critica critica : EjemploIfi.validar(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                declaracion)) {
            // Findings of other severities, such as ADVERTENCIA, are ignored.
            if (critica.getSeveridad() == Severidad.ERROR) {
                errores.add(critica.getMensaje());
            }
        }
        return errores;
    }

    private static void assertContiene(List<String> errores, String texto) {
        assertTrue(errores.toString(), errores.stream().anyMatch(e -> e.contains(texto)));
    }

    @Test
    public void ifiValidaYReversoSinTransaccionFinal() throws Exception {
        assertEquals(new ArrayList<String>(), errores(new Ifi()));
        // With the reversal now pointing at 1009, the missing final transaction must be the only
        // error.
        List<String> errores = errores(new Ifi(), REVERSO_1001, "<reverso>\n    <numeroTrx>1009");
        assertEquals(errores.toString(), 1, errores.size());
        assertContiene(errores, "1009, no se encuentra en la lista de Transacciones Finales");
    }

    @Test
    public void dimmIfiBuscaElReversoEnSuMapa() throws Exception {
        assertEquals(new ArrayList<String>(), errores(new DIMMIfi()));
        assertContiene(errores(new DIMMIfi(), REVERSO_1001, "<reverso>\n    <numeroTrx>1009"),
                "1009, no se encuentra en la lista de Transacciones Finales");
    }

    @Test
    public void transaccionFinalConCatalogoDesconocido() throws Exception {
        List<String> errores = errores(new Ifi(), "<provLoc>17", "<provLoc>99", "<motTrx>102", "<motTrx>999");
        assertContiene(errores, "1001, el campo 'Provincia' del ordenante: 99, no es valido.");
        assertContiene(errores, "1002, el campo 'Motivo economico de la transaccion': 999, no es valido.");
    }

    @Test
    public void transaccionExentaSinMontoExentoSigueValidando() throws Exception {
        // Changes tipoTrx from E to S and adds an exent of 01 with no montoExent, then also breaks
        // the province. The province error shows that validation goes on past the incomplete
        // exemption.
        assertContiene(errores(new Ifi(), "<tipoTrx>E", "<tipoTrx>S",
                "<trxImp>NI</trxImp>", "<trxImp>NI</trxImp><exent>01</exent>", "<provLoc>17", "<provLoc>99"),
                "1001, el campo 'Provincia' del ordenante: 99, no es valido.");
    }

    @Test
    public void reversoConFechasMalformadas() throws Exception {
        List<String> errores = errores(new Ifi(), "<fechaTrxOrig>10/08/2026", "<fechaTrxOrig>10-08-2026",
                "<fechaRev>20/08/2026", "<fechaRev>20-08-2026");
        assertContiene(errores, "'Fecha de Reverso de la Transacción': 20-08-2026 tiene formato incorrecto.");
        assertContiene(errores, "'Fecha de la Transaccion': 20-08-2026 o el campo 'Fecha de la Transaccion Original:'");
    }

    @Test
    public void reversoDePeriodoPosteriorAAgosto2026() throws Exception {
        // Moves the period, and every date ending in /08/2026, to September; the trailing < limits
        // each match to a whole element value.
        String[] septiembre = {"<periodoFiscal>08/2026", "<periodoFiscal>09/2026", "/08/2026<", "/09/2026<"};
        List<String> errores = errores(new Ifi(), septiembre[0], septiembre[1], septiembre[2], septiembre[3],
                "<montoRev>500.00", "<montoRev>2500.00");
        assertContiene(errores, "(tipoRev) RP debe ser menor al valor reportado \"USD 2500.00\"");
        // Deleting the tipoRev element must be reported as a missing mandatory field for reversal
        // 1001.
        errores = errores(new Ifi(), septiembre[0], septiembre[1], septiembre[2], septiembre[3],
                "<tipoRev>RP</tipoRev>", "");
        assertContiene(errores, "'Numero de Transaccion': 1001, El campo 'Tipo de reverso' (tipoRev) es obligatorio");
    }

    @Test
    public void reversoConTipoDeTransaccionInvalido() throws Exception {
        assertContiene(errores(new Ifi(), "<tipoTrxRev>E", "<tipoTrxRev>X"),
                "1001, el campo 'Tipo de Transaccion': X, no es valido.");
    }

    @Test
    public void reversoAnteriorA2019ConMontoCero() throws Exception {
        // Replaces every /2026 with /2018, which moves all dates and the period back, and sets the
        // reversed amount to zero.
        List<String> errores = errores(new Ifi(), "/2026", "/2018", "<montoRev>500.00", "<montoRev>0.00");
        assertContiene(errores, "'Monto Reversado' debe ser mayor a cero");
    }

    @Test
    public void reversoDeTransaccionFinalSinMontoTrx() throws Exception {
        // Order matters here. The reversal is renamed first, so the later numeroTrx 1001 search
        // hits only the final transaction, which becomes A-77. Then 1002 becomes A-78, the number
        // the reversal now points at. The 800.00 amount and the phone are dropped, the dates move
        // to late August, and the period moves to September.
        String[] cambios = {REVERSO_1001, "<reverso>\n    <numeroTrx>A-78", "<numeroTrx>1001", "<numeroTrx>A-77",
                "<numeroTrx>1002", "<numeroTrx>A-78", "<fechaTrx>12/08", "<fechaTrx>28/08",
                "<montoTrx>800.00</montoTrx>", "", "<telfLoc>42345678</telfLoc>", "",
                "<fechaTrxOrig>10/08", "<fechaTrxOrig>28/08", "<fechaRev>20/08", "<fechaRev>30/08",
                "<tipoRev>RP", "<tipoRev>RT", "<montoRev>500.00", "<montoRev>310.00",
                "<periodoFiscal>08/2026", "<periodoFiscal>09/2026", "/08/2026<", "/09/2026<"};
        // Both declaration types must accept this edited sample without errors.
        assertEquals(new ArrayList<String>(), errores(new Ifi(), cambios));
        assertEquals(new ArrayList<String>(), errores(new DIMMIfi(), cambios));
    }
}
