/*
 * Checks Util's identification, date and phone rules with values just inside and just outside each
 * rule.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

    @Test
    public void identificacionPorTipoYDigitoVerificador() {
        assertTrue(Util.validaIdentificacion('C', "1710034065"));
        // Changing only the last digit makes the number invalid, and so does ending a type R
        // number in 000 instead of 001.
        assertFalse(Util.validaIdentificacion('C', "1710034064"));
        assertTrue(Util.validaIdentificacion('R', "1710034065001"));
        assertTrue(Util.validaIdentificacion('R', "1790011674001"));
        assertFalse(Util.validaIdentificacion('R', "1790011675001"));
        assertFalse(Util.validaIdentificacion('R', "1790011674000"));
        assertFalse(Util.validaIdentificacion('C', "2610034065"));
        // An unknown type letter fails, even for a number that is valid as type C.
        assertFalse(Util.validaIdentificacion('X', "1710034065"));
    }

    @Test
    public void puertasDeFechaIncluyenSusLimites() {
        // The bounds are inclusive: 01/01/2022 passes and the day before fails, while the
        // impossible day 32 fails instead of rolling into February.
        assertFalse(Util.validarFechaEnero2022("31/12/2021"));
        assertTrue(Util.validarFechaEnero2022("01/01/2022"));
        assertFalse(Util.validarFechaEnero2022("32/01/2022"));
        assertTrue(Util.validarFechaEneroFebreroMarzo2025("31/03/2025"));
        assertFalse(Util.validarFechaEneroFebreroMarzo2025("01/04/2025"));
        assertTrue(Util.esMayorOIgualAgosto2026(2026, 8));
        assertFalse(Util.esMayorOIgualAgosto2026(2026, 7));
    }

    @Test
    public void telefonoConElPrefijoDeSuProvincia() {
        // The opening digits of the phone must suit the province code: 02 fits 17, 04 fits 09 but
        // not 17, and an eight-digit number fails.
        assertTrue(Util.validarTelefonoProvincia("022345678", "17"));
        assertFalse(Util.validarTelefonoProvincia("042345678", "17"));
        assertTrue(Util.validarTelefonoProvincia("042345678", "09"));
        assertFalse(Util.validarTelefonoProvincia("02234567", "17"));
    }
}
