/*
 * README example: plays the part of the calling service. Reads the IFI declaration file named on
 * the command line (with DIMMIfi when the second argument is "dimm"), hands the parser a few
 * catalogue entries and the two callbacks, and prints each finding and their count.
 */
package ec.gov.sri.anexo.ejemplo;

import ec.gov.sri.anexo.servicio.core.validacion.VariablesGlobales;
import ec.gov.sri.anexo.servicio.mid.validaciones.digester.ParserValidacionIfi;
import ec.gov.sri.anexo.servicio.mid.validaciones.dimm.validaciones.xml.DIMMIfi;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleReversos;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.Ifi;
import ec.gov.sri.anexo.utils.DateUtil;
import ec.gov.sri.validacion.Critica;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

public final class EjemploIfi {

    /** A catalogue entry in force from fechaInicio to fechaFin; a null end is open. */
    public static class Catalogo {
        private final String codigo;
        private final Date fechaInicio;
        private final Date fechaFin;

        public Catalogo(String codigo, Date fechaInicio, Date fechaFin) {
            this.codigo = codigo;
            this.fechaInicio = fechaInicio;
            this.fechaFin = fechaFin;
        }

        public String getCodigo() {
            return codigo;
        }

        public Date getFechaInicio() {
            return fechaInicio;
        }

        public Date getFechaFin() {
            return fechaFin;
        }
    }

    private EjemploIfi() {
    }

    public static void main(String[] args) throws IOException, SAXException {
        Ifi declaracion = args.length > 1 && "dimm".equals(args[1]) ? new DIMMIfi() : new Ifi();
        List<Critica> criticas;
        try (InputStream xml = new FileInputStream(args[0])) {
            criticas = validar(xml, declaracion);
        }
        for (Critica critica : criticas) {
            System.out.println(critica.getSeveridad() + ": " + critica.getMensaje().trim());
        }
        System.out.println(criticas.size() + " hallazgos");
    }

    /** Parses the declaration with the example's catalogues and callbacks; returns the findings. */
    public static List<Critica> validar(InputStream xml, Ifi declaracion) throws IOException, SAXException {
        final Set<String> vistos = new HashSet<String>();
        ParserValidacionIfi.CallbackDuplicados<Object> duplicados = (item, tipoDocumento) -> !vistos.add(
                tipoDocumento + item.getClass().getSimpleName() + (item instanceof DetalleReversos
                        ? ((DetalleReversos) item).getNumeroTrx() : ((DetalleTransacionesFinales) item).getNumeroTrx()));
        // The service would look the original up among its earlier declarations; the example
        // stores none, so it accepts every reversal of an earlier period.
        ParserValidacionIfi.CallbackReversos reversos = (tipoDocumento, numeroTrx, fechaTrxOrig, tipoTrxRev,
                motTrxRev) -> null;
        ParserValidacionIfi parser = new ParserValidacionIfi(catalogos(), duplicados, reversos);
        parser.validar(xml, declaracion);
        return parser.getCriticas();
    }

    /** A few entries of each catalogue, in force since 2020. */
    public static VariablesGlobales catalogos() {
        VariablesGlobales variables = new VariablesGlobales();
        variables.setVariable("admProvinciasMapa", mapa("17", "09"));
        variables.setVariable("admCantonesMapa", mapa("1701", "0901"));
        variables.setVariable("admPaisesMapaSB", mapa("US", "ES", "EC"));
        variables.setVariable("rigMidMotivoTransaccionMapaSB", mapa("101", "102", "800"));
        variables.setVariable("rigMidFormaPagoMapaSB", mapa("01", "02"));
        variables.setVariable("rigMidExencionImpuestoMapaSB", mapa("01", "02", "04"));
        variables.setVariable("itcTarjetasCreditoMapaSB", mapa("VI", "MC"));
        variables.setVariable("institucionesFinanacierasMapaSB", mapa("1001", "1002"));
        variables.setVariable("rigMidMonedaMapaSB", mapa("USD", "EUR"));
        return variables;
    }

    private static Map<String, Catalogo> mapa(String... codigos) {
        Map<String, Catalogo> mapa = new HashMap<String, Catalogo>();
        for (String codigo : codigos) {
            mapa.put(codigo, new Catalogo(codigo, DateUtil.stringADateFecha("01/01/2020"), null));
        }
        return mapa;
    }
}
