/*
 * Date helpers for the dd/MM/yyyy dates of the annex and the validity dates of catalogue entries.
 */
package ec.gov.sri.anexo.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    private static final String FORMATO = "dd/MM/yyyy";

    private DateUtil() {
    }

    /**
     * Strict dd/MM/yyyy; a null or malformed value throws IllegalArgumentException.
     */
    public static Date stringADateFecha(String fecha) {
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO);
        formato.setLenient(false);
        ParsePosition posicion = new ParsePosition(0);
        Date resultado = fecha == null ? null : formato.parse(fecha, posicion);
        if (resultado == null || posicion.getIndex() != fecha.length()) {
            throw new IllegalArgumentException("Fecha invalida: " + fecha);
        }
        return resultado;
    }

    public static String formatearFecha(Date fecha) {
        return new SimpleDateFormat(FORMATO).format(fecha);
    }

    /** Null for a null date. */
    public static Integer obtenerAnio(Date fecha) {
        return campo(fecha, Calendar.YEAR, 0);
    }

    /** From 1 to 12; null for a null date. */
    public static Integer obtenerMes(Date fecha) {
        return campo(fecha, Calendar.MONTH, 1);
    }

    private static Integer campo(Date fecha, int campo, int ajuste) {
        if (fecha == null) {
            return null;
        }
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(fecha);
        return calendario.get(campo) + ajuste;
    }

    /**
     * Calls the named getter of a catalogue entry, such as "getFechaInicio" or "getFechaFin".
     */
    public static Date obtenerFechaPorNombreMetodo(Object entrada, String metodo) {
        try {
            return (Date) entrada.getClass().getMethod(metodo).invoke(entrada);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(metodo, e);
        }
    }

    /**
     * True when the entry is in force at some time in the declared fiscal month; a null start or
     * end is open.
     */
    public static boolean esValidoFechaPeriodoFiscalFechasCatalogo(Date inicio, Date fin, Integer anio, Integer mes) {
        Calendar calendario = Calendar.getInstance();
        calendario.clear();
        calendario.set(anio, mes - 1, 1);
        Date inicioMes = calendario.getTime();
        calendario.add(Calendar.MONTH, 1);
        Date finMes = calendario.getTime();
        return (inicio == null || inicio.before(finMes)) && (fin == null || !fin.before(inicioMes));
    }
}
