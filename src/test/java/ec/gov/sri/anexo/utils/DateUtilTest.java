/*
 * Checks DateUtil's strict dd/MM/yyyy parsing and its test of whether a catalogue entry is in
 * force in a fiscal month.
 */
package ec.gov.sri.anexo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void fechaEstrictaDdMmYyyy() {
        Date fecha = DateUtil.stringADateFecha("29/02/2024");
        assertEquals(Integer.valueOf(2024), DateUtil.obtenerAnio(fecha));
        assertEquals(Integer.valueOf(2), DateUtil.obtenerMes(fecha));
        // Each bad value must throw IllegalArgumentException. When none is thrown, the
        // AssertionError is not caught by this catch, so it fails the test.
        for (String mala : new String[] {"30/02/2024", "10/08/2026x", "2026-08-10", null}) {
            try {
                DateUtil.stringADateFecha(mala);
                throw new AssertionError(mala);
            } catch (IllegalArgumentException esperado) {
                // rejected
            }
        }
    }

    @Test
    public void catalogoVigenteEnElMesDelPeriodo() {
        Date inicio = DateUtil.stringADateFecha("15/08/2026");
        Date fin = DateUtil.stringADateFecha("31/07/2026");
        // An entry starting 15/08/2026 counts in August but not in July; an entry ending
        // 31/07/2026 counts in July but not in August.
        assertTrue(DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(inicio, null, 2026, 8));
        assertFalse(DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(inicio, null, 2026, 7));
        assertFalse(DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(null, fin, 2026, 8));
        assertTrue(DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(null, fin, 2026, 7));
    }
}
