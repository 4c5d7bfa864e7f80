/*
 * Checks one final-transaction record and records every rule it breaks as an ERROR critique with
 * code 1. validarConcepto reads the catalogue maps and the fiscal year and month from the shared
 * VariablesGlobales. It builds a message prefix once, then passes the record through local checks
 * and the helper validators for exemptions, motive, dates and financial-institution data. Every
 * critique text begins with that prefix, so the prefix must exist before any check runs. Some
 * checks rewrite record fields (province or canton "00" becomes "99"), so later checks see the
 * rewritten values.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import ec.gov.sri.anexo.servicio.core.validacion.Concepto;
import ec.gov.sri.anexo.servicio.core.validacion.CriticasConceptoHandler;
import ec.gov.sri.anexo.servicio.core.validacion.VariablesGlobales;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.validacion.Critica;
import ec.gov.sri.validacion.CriticaEstandar;
import ec.gov.sri.validacion.Severidad;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Valida un registro de transaccion el cual permite obtener informacion sobre
 * las transacciones, movimientos de dinero o patrimonio, que se realizan con el
 * exterior
 *
 */
public class ConceptoDetalleTransaccionesFinales extends Concepto {

    /**
     * Public direction codes; validaTipoIdLoc compares getTipoTrx with ENTRADA_DIVISAS.
     */
    public static final String ENTRADA_DIVISAS = "E";
    public static final String SALIDA_DIVISAS = "S";

    /**
     * Suffixes appended after the offending value, so a message reads as prefix, field name,
     * value, then suffix.
     */
    private static final String NO_ES_VALIDO = ", no es valido.";
    private static final String NO_ES_REQUERIDO = ", no es requerido.";
    private static final String ES_REQUERIDO = ", es requerido.";

    private static final String MONTO_EXENTO_STR = "El campo Monto Exento: ";
    public static final String MOTIVO_ECONOMICO = "el campo 'Motivo economico de la transaccion': ";

    public static final String VALOR_800 = "800";
    public static final String VALOR_000 = "000";
    public static final String VALOR_MOT_TRX = "VALOR_MOT_TRX";
    public static final String VALOR_TIPO_TRX = "VALOR_TIPO_TRX";
    public static final String VALOR_710 = "710";
    public static final String VALOR_720 = "720";

    private static final int LONGITUD_TELEFONO_7 = 7;
    private static final int LONGITUD_TELEFONO_8 = 8;
    private static final int LONGITUD_TELEFONO_9 = 9;

    // Indica desde que ańo fiscal se aplica los cambios de montos exentos ISD al campo 'Monto Exento'
    private static final Integer ANIO_FISCAL_2026 = 2026;

    /**
     * These fixed thresholds are compared with BigDecimal values, so the scale written here (two
     * decimals) is part of each value.
     */
    private static final BigDecimal MONTO_EXENTO_ENE_2016 = new BigDecimal("1000.24");
    private static final BigDecimal MONTO_EXENTO_ENE_2019 = new BigDecimal("5017.52");
    private static final BigDecimal MONTO_EXENTO_ENE_2022 = new BigDecimal("5109.79");
    private static final BigDecimal MONTO_EXENTO_ENERO_2025 = new BigDecimal("5188.26");
    /**
     * Passed to ValidadorExencionISD in validarConcepto. MONTO_EXENTO_ENE_2016 and CERO go to
     * ValidadorExencionImpuestos instead of being used by fncMontoExento.
     */
    private static final BigDecimal MONTO_EXENTO_ENERO_2026 = new BigDecimal("1446.00");

    private static final BigDecimal MONTO_EXENTO_MAY_2016 = new BigDecimal("5000.24");

    /**
     * Zero written with scale 2. It is handed to ValidadorExencionImpuestos rather than
     * BigDecimal.ZERO.
     */
    private static final BigDecimal CERO = new BigDecimal("0.00");

    /**
     * Code catalogues that are filled once in the static block and only read afterwards. The
     * checks test only whether a key exists, and the description text never appears in any
     * critique.
     */
    private static final Map<String, String> mapaTiposIdentificacion = new ConcurrentHashMap<>();

    private static final Map<String, String> mapaEntidadRealizaTransaccion = new ConcurrentHashMap<>();

    private static final Map<String, String> mapaTransaccionReverso = new ConcurrentHashMap<>();

    private static final Map<String, String> mapaTransaccionPorImportacion = new ConcurrentHashMap<>();

    private static final Map<String, String> mapaClaseTarjetaCredito = new ConcurrentHashMap<>();

    private static final List<String> listaMotTrx600 = Arrays.asList("610", "615", "620", "625", "630", "635", "640",
            "645", "650");

    private static final List<String> listaMotTrx700 = Arrays.asList("710", "715", "720", "725", "730", "735", "740",
            "745", "750");

    private final VariablesGlobales variables;

    static {
        mapaTiposIdentificacion.put("C", "Para personas naturales identificadas con  la cedula de identidad.");
        mapaTiposIdentificacion.put("R", "Para personas naturales o juridicas identificadas con el numero de RUC");
        mapaTiposIdentificacion.put("E",
                "Para personas naturales  o juridicas identificadas como extranjeras (proporcionado por la Superintendencia de Bancos y Seguros)");
        mapaTiposIdentificacion.put("N", "No Aplica");
        mapaEntidadRealizaTransaccion.put("D", "Transaccion que realiza directamente la entidad informante");
        mapaEntidadRealizaTransaccion.put("T",
                "Transaccion que se realiza a traves de otra institucion financiera, Banco Central del Ecuador");
        mapaEntidadRealizaTransaccion.put("M", "Transaccion que la entidad realiza a traves de una entidad remesadora");
        mapaTransaccionReverso.put("N", "Transaccion Normal");
        mapaTransaccionReverso.put("R", "Resultado de Reverso");
        mapaClaseTarjetaCredito.put("II", "INTERNACIONAL INDIVIDUAL");
        mapaClaseTarjetaCredito.put("IC", "INTERNACIONAL CORPORATIVO");
        mapaTransaccionPorImportacion.put("AI", "Transaccion corresponde a importacion");
        mapaTransaccionPorImportacion.put("NI", "Transaccion No corresponde a importacion");
    }

    /**
     * Registers the handler and variables with the base Concept. It also keeps its own reference
     * so validarConcepto can look up catalogues and the fiscal period on each call.
     */
    public ConceptoDetalleTransaccionesFinales(CriticasConceptoHandler criticasHandler,
            VariablesGlobales variableHandler) {

        super.inicializar(criticasHandler, variableHandler);
        this.variables = variableHandler;
    }

    /**
     * The argument must be a DetalleTransacionesFinales or the cast fails. Checks run in sequence
     * and do not stop at the first error, so one record can collect many critiques.
     */
    @Override
    public void validarConcepto(final Object obj) {

        DetalleTransacionesFinales item = (DetalleTransacionesFinales) obj;

        // Catalogues are fetched by fixed key on every call. A missing key gives a null map, and
        // the first get on that map throws instead of producing a critique.
        Map<?, ?> mapaProvincias = (Map<?, ?>) variables.getVariable("admProvinciasMapa");
        Map<?, ?> mapaCantones = (Map<?, ?>) variables.getVariable("admCantonesMapa");
        Map<?, ?> mapaPaices = (Map<?, ?>) variables.getVariable("admPaisesMapaSB");
        Map<?, ?> mapaMotivoTransacciones = (Map<?, ?>) variables.getVariable("rigMidMotivoTransaccionMapaSB");
        Map<?, ?> mapaFormaPago = (Map<?, ?>) variables.getVariable("rigMidFormaPagoMapaSB");
        Map<?, ?> mapaExencionImpuestos = (Map<?, ?>) variables.getVariable("rigMidExencionImpuestoMapaSB");
        Map<?, ?> mapaTarjetasCredito = (Map<?, ?>) variables.getVariable("itcTarjetasCreditoMapaSB");
        Map<?, ?> mapaInstitucionesFinancieras = (Map<?, ?>) variables.getVariable("institucionesFinanacierasMapaSB");
        Map<?, ?> mapaTipoMonedas = (Map<?, ?>) variables.getVariable("rigMidMonedaMapaSB");

        // The fiscal year and month are unboxed right away, so they must be present in the
        // variables for every record.
        String tipoDocumentoMid = (String) variables.getVariable("tipoDocumentoMid");
        Integer anioFiscal = (Integer) variables.getVariable("anioFiscalMid");
        Integer mesFiscal = (Integer) variables.getVariable("mesFiscalMid");

        boolean periodoEneMar2008 = false;

        // The flag is true only for fiscal year 2008 with month 1, 2 or 3. For example, year 2008
        // with month 4 leaves it false.
        if ((anioFiscal.equals(2008)) && (mesFiscal.intValue() < 4)) {

            periodoEneMar2008 = true;
        }

        // Filled once by validacionesDocumentoMid and afterwards only read through toString. Each
        // check copies it as the opening of its message.
        StringBuilder datosRegistro = new StringBuilder();
        // validadorISD is built first because it is both passed into validadorExencion and used
        // directly at the end of this method. Both objects receive this concept.
        ValidadorExencionISD validadorISD = new ValidadorExencionISD(this, MONTO_EXENTO_ENERO_2026);
        ValidadorExencionImpuestos validadorExencion =
                new ValidadorExencionImpuestos(this, validadorISD, MONTO_EXENTO_ENE_2016, CERO);
        ValidadorTransaccion validadorTrx = new ValidadorTransaccion(this);
        ValidadorIFI validadorIFI = new ValidadorIFI(this);

        // Información general para construir el mensaje
        validacionesDocumentoMid(item, tipoDocumentoMid, datosRegistro);

        // Validar exención y montos
        validadorExencion.validacionesDivisas(item, datosRegistro, mapaExencionImpuestos, anioFiscal, mesFiscal,
                tipoDocumentoMid);

        // Tipo de identificacion
        validaTipoIdentif(item, datosRegistro, periodoEneMar2008,
                Util.esMayorOIgualAgosto2026(anioFiscal, mesFiscal));

        // Provincia y Canton
        validaProv(item, datosRegistro, mapaProvincias, periodoEneMar2008);
        // Must follow validaProv, because the canton key uses the province value that validaProv
        // may have just rewritten from "00" to "99".
        validaCanton(item, datosRegistro, periodoEneMar2008, mapaCantones);

        // Pais
        validaPaices(item, datosRegistro, mapaPaices);

        // Motivo transaccion
        validadorTrx.validaMotivo(item, datosRegistro);
        // The same motive code then decides whether the date block below runs at all.
        validadorTrx.validacion800(item, datosRegistro);

        // The date checks are skipped for motive codes 516, 517, 800 and 000. Every other motive,
        // including an unknown one, reaches validaFechas.
        if (!("516".equals(item.getMotTrx())) && !("517".equals(item.getMotTrx())) && !(VALOR_800.equals(item.getMotTrx()))
                && !(VALOR_000.equals(item.getMotTrx()))) {

            // Fecha Transaccion
            validadorTrx.validaFechas(item, datosRegistro, mapaMotivoTransacciones, anioFiscal, mesFiscal,
                    periodoEneMar2008, tipoDocumentoMid);
        }

        // Forma de pago y Informacion de Bancos e Instituciones Financieras
        ContextoValidacionIFI ctxIFI =
                new ContextoValidacionIFI.Builder().mapaFormaPago(mapaFormaPago).tipoDocumentoMid(tipoDocumentoMid)
                        .mapaInstitucionesFinancieras(mapaInstitucionesFinancieras)
                        .mapaTarjetasCredito(mapaTarjetasCredito).anioFiscal(anioFiscal).mesFiscal(mesFiscal)
                        .mapaTipoMonedas(mapaTipoMonedas).mapaMotivoTransacciones(mapaMotivoTransacciones).build();
        // All lookup maps and the fiscal period go in one builder-made context, so validaIFI needs
        // only three arguments.
        validadorIFI.validaIFI(item, datosRegistro, ctxIFI);

        // Indicador si la entidad realiza una transaccion directamente,
        // por medio de otra entidad o por medio de una remesadora.
        validadorIFI.validarRealizaTransaccion(item, datosRegistro, mapaEntidadRealizaTransaccion);

        // Transaccion normal o resultado de reverso
        validarReverso(item, datosRegistro);

        // Para año fiscal 2009 o superior validacion obligatorio
        // Para años anteriores el campo no debe informarse
        validarTransaccionImportacion(item, datosRegistro, anioFiscal);
        // Validar telefono correspondiente a la indicada provincia
        validarTelefono(item, mapaProvincias, datosRegistro);

        // The year alone chooses between two mutually exclusive groups of ISD checks: 2026 and
        // later run the exempt/not-subject amount and field-validity checks, while earlier years
        // run only validar901PeriodosAnteriores.
        if (anioFiscal.intValue() >= ANIO_FISCAL_2026.intValue()) {
            // Año fiscal 2026 en adelante
            validadorISD.validarMontoExcentoNoSujeto(item);
            validadorISD.validarVigenciaDeCampos(item, anioFiscal);
        } else {
            // Años fiscales anteriores a 2026
            validadorISD.validar901PeriodosAnteriores(item, anioFiscal);
        }
    }

    /**
     * Calcula el monto exento de acuerdo a la fecha de transaccion. Para
     * transacciones realizadas desde Enero 2025 se devuelve 5188.26, desde
     * Enero 2022 se devuelve 5109.79, desde Enero 2019 se devuelve 5017.52 y
     * para transacciones anteriores se devuelve 5000.24
     *
     * @param fechaTrx
     * @return BigDecimal con el calor respectivo de acuerdo a la fecha que se
     * se encuentra la transaccion.
     */
    public static BigDecimal fncMontoExento(String fechaTrx) {

        // The starting zero never survives, because the final else covers every case that the
        // three date checks reject.
        BigDecimal montoExento = BigDecimal.ZERO;

        // The checks run from the newest threshold to the oldest, and the first one that is true
        // decides the amount. A date that fails all three gets MONTO_EXENTO_MAY_2016.
        if (Util.validarFechaEnero2025(fechaTrx)) {
            montoExento = MONTO_EXENTO_ENERO_2025;
        } else if (Util.validarFechaEnero2022(fechaTrx)) {
            montoExento = MONTO_EXENTO_ENE_2022;
        } else if (Util.validarFechaEnero2019(fechaTrx)) {
            montoExento = MONTO_EXENTO_ENE_2019;
        } else {
            montoExento = MONTO_EXENTO_MAY_2016;
        }

        return montoExento;
    }

    /**
     * An unknown identification type is reported and stops further identification checks. In the
     * January–March 2008 period an unknown type is not reported and goes on to the detailed
     * checks.
     */
    private void validaTipoIdentif(final DetalleTransacionesFinales item, StringBuilder datosRegistro,
            boolean periodoEneMar2008, boolean periodoMayorAgosto2026) {

        if ((null == mapaTiposIdentificacion.get(item.getTipoIdLoc())) && (!periodoEneMar2008)) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                    datosRegistro.toString() + "el campo 'Tipo de Identificacion': " + item.getTipoIdLoc()
                            + NO_ES_VALIDO);
            super.addCritica(c);
        } else {
            validaTipoIdLocNoAplica(item, datosRegistro, periodoEneMar2008, periodoMayorAgosto2026);
        }
    }

    /**
     * When either period flag is set, type 'N' needs the identification number to be exactly "NA".
     * Any other combination falls through to validaTipoIdLoc.
     */
    private void validaTipoIdLocNoAplica(DetalleTransacionesFinales item, StringBuilder datosRegistro,
            boolean periodoEneMar2008, boolean periodoMayorAgosto2026) {
        if (((periodoEneMar2008) || periodoMayorAgosto2026) && (item.getTipoIdLoc().charAt(0) == 'N')) {
            if (!("NA".equals(item.getNumIdLoc().toString()))) {
                Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                        datosRegistro.toString() + "el campo 'Identificacion' del ordenante: " + item.getNumIdLoc()
                                + ", no contiene una identificacion valida. Solo puede ser 'NA' cuando el codigo es 'N'");
                super.addCritica(c);
            }
        } else {
            validaTipoIdLoc(item, datosRegistro);
        }
    }

    /**
     * Only the first character of the type code is examined.
     */
    private void validaTipoIdLoc(final DetalleTransacionesFinales item, StringBuilder datosRegistro) {
        // For a 'C' identification on a transaction of type "E", only the length is checked: it
        // must be exactly 10 characters. Content is not checked here.
        if ((item.getTipoIdLoc().charAt(0) == 'C') && (ENTRADA_DIVISAS.equals(item.getTipoTrx()))) {
            if (item.getNumIdLoc().length() != 10) {
                Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                        datosRegistro.toString() + "el campo 'Identificacion' del ordenante: " + item.getNumIdLoc()
                                + ", no contiene una identificacion valida. Debe ser 10 caracteres");
                super.addCritica(c);
            }
        } else {
            // Every other type and transaction combination is passed to Util.validaIdentificacion
            // with the type letter, including 'N' outside the two special periods.
            if (!(Util.validaIdentificacion(item.getTipoIdLoc().charAt(0), item.getNumIdLoc()))) {
                Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                        datosRegistro.toString() + "el campo 'Identificacion' del ordenante: " + item.getNumIdLoc()
                                + ", no contiene una identificacion valida..");
                super.addCritica(c);
            }
        }
    }

    /**
     * In the January–March 2008 period a province of "00" is replaced with "99" on the record
     * itself, with no catalogue check. Any other value must be a key in the province map.
     */
    private void validaProv(final DetalleTransacionesFinales item, StringBuilder datosRegistro, Map<?, ?> mapaProvincias,
            boolean periodoEneMar2008) {
        if ((periodoEneMar2008) && ("00".equals(item.getProvLoc()))) {
            item.setProvLoc("99");
        } else if (null == mapaProvincias.get(item.getProvLoc())) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
                    + "el campo 'Provincia' del ordenante: " + item.getProvLoc() + NO_ES_VALIDO);
            super.addCritica(c);
        }
    }

    /**
     * The canton lookup key is the province code joined to the canton code. For example, province
     * "17" and canton "01" look up "1701", so an existing canton under the wrong province is
     * rejected.
     */
    private void validaCanton(final DetalleTransacionesFinales item, StringBuilder datosRegistro,
            boolean periodoEneMar2008, Map<?, ?> mapaCantones) {
        if ((periodoEneMar2008) && ("00".equals(item.getCantLoc()))) {
            item.setCantLoc("99");
        } else if (null == mapaCantones.get(item.getProvLoc().concat(item.getCantLoc()))) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                    datosRegistro.toString() + "el campo 'Canton' del ordenante: " + item.getCantLoc() + NO_ES_VALIDO);
            super.addCritica(c);
        }
    }

    /**
     * Produces at most one critique. An unknown country is reported as invalid, and a known "EC"
     * is reported because the origin must be outside the country.
     */
    private void validaPaices(final DetalleTransacionesFinales item, StringBuilder datosRegistro, Map<?, ?> mapaPaices) {
        if (null == mapaPaices.get(item.getPais())) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
                    + "el campo 'Pais' de origen de transferencia: " + item.getPais() + NO_ES_VALIDO);
            super.addCritica(c);
        } else if ("EC".equals(item.getPais())) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
                    + " el campo 'Pais' de origen de transferencia debe ser diferente de 'EC' (ECUADOR).");
            super.addCritica(c);
        }
    }

    /**
     * Builds the prefix for every message. The line break at the start puts each critique on its
     * own line when messages are joined.
     */
    private void validacionesDocumentoMid(DetalleTransacionesFinales item, String tipoDocumentoMid,
            StringBuilder datosRegistro) {
        // For document type "IFI" the prefix names only the transaction number. For example,
        // number 123 gives "En el Registro ... Numero de Transaccion: 123, ".
        if (tipoDocumentoMid.equals("IFI")) {
            datosRegistro.append("\r\n En el Registro de Transacciones Finales con el Numero de Transaccion: ")
                    .append(item.getNumeroTrx()).append(", ");
        } else {
            // Other document types identify the record by transaction type, date, originator
            // identification and country, ending with "; ".
            datosRegistro.append("\r\nEn el Registro de Transacciones Finales con Tipo de Transaccion: ")
                    .append(item.getTipoTrx()).append(", Fecha de Transaccion: ").append(item.getFechaTrx())
                    .append(", Numero de Identificacion del Ordenante: ").append(item.getNumIdLoc())
                    .append(", Codigo de Pais de Origen: ").append(item.getPais()).append("; ");
        }
    }

    /**
     * The reversal flag must be "N" or "R". Any other value, including an empty one, is reported
     * as invalid.
     */
    private void validarReverso(final DetalleTransacionesFinales item, StringBuilder datosRegistro) {
        if (null == mapaTransaccionReverso.get(item.getRevTrx())) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                    datosRegistro.toString() + "el campo Transaccion normal o resultado de reverso: "
                            + item.getRevTrx() + NO_ES_VALIDO);
            super.addCritica(c);
        }
    }

    /**
     * Null and empty are treated alike. From 2009 the import flag is required and must be "AI" or
     * "NI", and before 2009 any non-empty value is an error.
     */
    private void validarTransaccionImportacion(final DetalleTransacionesFinales item, StringBuilder datosRegistro,
            Integer anioFiscal) {
        // Example: year 2010 with trxImp "XX" gives "no es valido", and with trxImp "" gives "es
        // requerido".
        if ((anioFiscal.intValue() >= 2009)) {
            if ((item.getTrxImp() != null) && !("".equals(item.getTrxImp()))) {
                // validar contra los valores permitidos (AI / NI)
                if (null == mapaTransaccionPorImportacion.get(item.getTrxImp())) {
                    Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                            datosRegistro.toString() + "el campo 'Transaccion corresponde a importacion': "
                                    + item.getTrxImp() + NO_ES_VALIDO);
                    super.addCritica(c);
                }
            } else {
                Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
                        + "el campo 'Transaccion corresponde a importacion'" + ES_REQUERIDO);
                super.addCritica(c);
            }
        } else // Para años fiscales menores a 2009 indicar que no es obligatorio
        if ((item.getTrxImp() != null) && !("".equals(item.getTrxImp()))) {
            // Reached only for years before 2009 when a non-empty value was given.
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
                    + "el campo 'Transaccion corresponde a importacion'" + ", es requerido solo a partir del 2009.");
            super.addCritica(c);
        }
    }

    /**
     * Does nothing when there is no phone number. Otherwise it checks the digit count, then the
     * province prefix for 8-digit numbers, then that the value is not empty.
     */
    private void validarTelefono(final DetalleTransacionesFinales item, final Map<?, ?> mapaProvincias,
            final StringBuilder datosRegistro) {

        if (item.getTelfLoc() != null) {
            String codigoProvincia = "";
            try {
                // The province code is read by reflection through a public getCodigo method on the
                // catalogue entry. An unknown province gives a null entry, so getClass throws and
                // the code falls back to empty.
                Method methodCodigo = mapaProvincias.get(item.getProvLoc()).getClass().getMethod("getCodigo");
                codigoProvincia = (String) methodCodigo.invoke(mapaProvincias.get(item.getProvLoc()));
            } catch (Exception e) {
                // Any failure to read the code leaves it empty. Util.validarTelefonoProvincia then
                // receives "" as the province code.
                codigoProvincia = "";
            }
            // Lengths 7, 8 and 9 are accepted. The length check and the prefix check below are
            // independent, so a single number can draw both critiques.
            if ((item.getTelfLoc().toString().length() != LONGITUD_TELEFONO_7)
                    && (item.getTelfLoc().toString().length() != LONGITUD_TELEFONO_8)
                    && (item.getTelfLoc().toString().length() != LONGITUD_TELEFONO_9)) {
                // Debe tener 7, 8 o 9 digitos
                Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                        datosRegistro.toString() + "el campo 'Telefono': " + item.getTelfLoc()
                                + ", no tiene la longitud correcta (7,9 o 10), en caso de tener 9 digitos debe coincidir el prefijo.");
                super.addCritica(c);
            }

            // Only 8-digit numbers are matched against the province. A leading "0" is added first,
            // so "22345678" is checked as "022345678".
            if (item.getTelfLoc().toString().length() == LONGITUD_TELEFONO_8) {
                String telfLoc = "0" + item.getTelfLoc().toString();
                if (!Util.validarTelefonoProvincia(telfLoc, codigoProvincia)) {
                    // El numero telefonico no pertenece a la Provincia indicada
                    Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Telefono': 0"
                            + item.getTelfLoc() + ", no pertenece a la provincia indicada.");
                    super.addCritica(c);
                }
            }

            // Runs after the format checks, so a value that was already reported for length can
            // still be reported here.
            validacionTelefonoObligatorio(item, datosRegistro);

        }
    }

    /**
     * Reports a phone number that is null or whose text form is empty.
     */
    private void validacionTelefonoObligatorio(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
        // Es obligatorio
        if (null == item.getTelfLoc() || "".equals(item.getTelfLoc().toString())) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Telefono' es obligatorio.");
            super.addCritica(c);
        }
    }
}
