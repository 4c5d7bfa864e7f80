/*
 * Date gates and identity checks shared by the IFI beans and concepts. The String gates take
 * dd/MM/yyyy dates and give false for a value that does not parse.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import ec.gov.sri.anexo.utils.DateUtil;

import java.util.Date;

public final class Util {

    /**
     * Telephone area digit of each province, indexed by province code 01 (Azuay) to 24 (Santa
     * Elena): the number's prefix is "0" followed by this digit.
     */
    private static final String PREFIJOS_PROVINCIA = "737633764675576323756624";

    private Util() {
    }

    /** True when a date is missing or the reversal is before the original transaction. */
    public static boolean validarFechaTransaccionReverso(Date fechaTransaccion, Date fechaReverso) {
        return fechaTransaccion == null || fechaReverso == null || fechaReverso.before(fechaTransaccion);
    }

    public static boolean validarFechaEnero2019(String fecha) {
        return enRango(fecha, "01/01/2019", null);
    }

    public static boolean validarFechaEnero2022(String fecha) {
        return enRango(fecha, "01/01/2022", null);
    }

    public static boolean validarFechaEnero2025(String fecha) {
        return enRango(fecha, "01/01/2025", null);
    }

    public static boolean validarFechaEne2016(String fecha) {
        return enRango(fecha, "01/01/2016", null);
    }

    public static boolean validarFechaMayo2016(String fecha) {
        return enRango(fecha, "01/05/2016", null);
    }

    public static boolean validarFechaMayo2025(String fecha) {
        return enRango(fecha, "01/05/2025", null);
    }

    public static boolean esMayorOIgualA2025(String fecha) {
        return validarFechaEnero2025(fecha);
    }

    public static boolean validarFechaEneAbr2016(String fecha) {
        return enRango(fecha, "01/01/2016", "30/04/2016");
    }

    public static boolean validarFechaEne2010Abr2016(String fecha) {
        return enRango(fecha, "01/01/2010", "30/04/2016");
    }

    public static boolean validarFechaEneroFebreroMarzo2025(String fecha) {
        return enRango(fecha, "01/01/2025", "31/03/2025");
    }

    public static boolean esMayorOIgualAgosto2026(Integer anio, Integer mes) {
        return anio * 100 + mes >= 202608;
    }

    public static boolean esMayorOIgualEnero2026(Integer anio, Integer mes) {
        return anio * 100 + mes >= 202601;
    }

    /** True when both dates parse and are the same day. */
    public static boolean validarFechaTransaccionOriginalEnTransaccionReverso(String fechaFinal, String fechaOriginal) {
        return enRango(fechaFinal, fechaOriginal, fechaOriginal);
    }

    /** From the date "desde" on, up to "hasta" included when it is given. */
    private static boolean enRango(String fecha, String desde, String hasta) {
        try {
            Date dia = DateUtil.stringADateFecha(fecha);
            return !dia.before(DateUtil.stringADateFecha(desde))
                    && (hasta == null || !dia.after(DateUtil.stringADateFecha(hasta)));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * C: cedula; R: RUC of a natural person, a private company (third digit 9) or a public body
     * (third digit 6); E: any non-empty foreign id; any other type is invalid.
     */
    public static boolean validaIdentificacion(char tipo, String numero) {
        if (tipo == 'E') {
            return numero != null && !numero.trim().isEmpty();
        }
        if (numero == null || !numero.matches("\\d+") || !provinciaValida(numero)) {
            return false;
        }
        if (tipo == 'C') {
            return numero.length() == 10 && cedulaValida(numero);
        }
        if (tipo != 'R' || numero.length() != 13 || numero.endsWith("000")) {
            return false;
        }
        char tercero = numero.charAt(2);
        if (tercero == '9') {
            return digitoModulo11(numero, new int[] {4, 3, 2, 7, 6, 5, 4, 3, 2});
        }
        if (tercero == '6') {
            return digitoModulo11(numero, new int[] {3, 2, 7, 6, 5, 4, 3, 2});
        }
        return cedulaValida(numero.substring(0, 10));
    }

    private static boolean provinciaValida(String numero) {
        int provincia = Integer.parseInt(numero.substring(0, Math.min(2, numero.length())));
        return (provincia >= 1 && provincia <= 24) || provincia == 30;
    }

    /** Third digit below 6 and the modulo-10 check digit in the tenth place. */
    private static boolean cedulaValida(String cedula) {
        if (cedula.charAt(2) > '5') {
            return false;
        }
        int suma = 0;
        for (int i = 0; i < 9; i++) {
            int producto = (cedula.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            suma += producto > 9 ? producto - 9 : producto;
        }
        return (10 - suma % 10) % 10 == cedula.charAt(9) - '0';
    }

    /** The check digit follows the weighted digits. */
    private static boolean digitoModulo11(String numero, int[] coeficientes) {
        int suma = 0;
        for (int i = 0; i < coeficientes.length; i++) {
            suma += (numero.charAt(i) - '0') * coeficientes[i];
        }
        int digito = 11 - suma % 11;
        return digito != 10 && (digito == 11 ? 0 : digito) == numero.charAt(coeficientes.length) - '0';
    }

    /** The 9-digit number's prefix (02 to 07) is the one of that province code. */
    public static boolean validarTelefonoProvincia(String telefono, String codigoProvincia) {
        try {
            int provincia = Integer.parseInt(codigoProvincia);
            return telefono.length() == 9 && provincia >= 1 && provincia <= 24
                    && telefono.startsWith("0" + PREFIJOS_PROVINCIA.charAt(provincia - 1));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
