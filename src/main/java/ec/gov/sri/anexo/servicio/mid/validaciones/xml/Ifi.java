/*
 * Validates an IFI declaration as its records are read, adding an error Critica to the root
 * ParserValidacionIfi for each broken rule. The header fields, mainly periodoFiscal and rucIfi,
 * must be set before any detail record is processed, because every check reads them.
 * procesarTransacionesFinales keeps a copy of each final transaction in an internal list.
 * procesarReversos then looks reversal numbers up in that list, so finals must be processed before
 * the reversals that refer to them. Reversals are checked by format, duplicates, amount, period
 * and Tipo Reverso (RP or RT) against the matched final transaction, with rules that depend on the
 * reversal date and the declared period.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.xml;

import ec.gov.sri.anexo.servicio.core.validacion.DigesterBeanSupport;
import ec.gov.sri.anexo.servicio.mid.validaciones.conceptos.Util;
import ec.gov.sri.anexo.servicio.mid.validaciones.digester.ParserValidacionIfi;
import ec.gov.sri.anexo.utils.DateUtil;
import ec.gov.sri.validacion.Critica;
import ec.gov.sri.validacion.CriticaEstandar;
import ec.gov.sri.validacion.Severidad;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds the declaration header plus two stored record lists. Validation never reads the stored
 * lists; it works only on listaDetalleTransacionesFinalesValidacion.
 */
public class Ifi extends DigesterBeanSupport {
    private static final Logger LOG = Logger.getLogger(Ifi.class);
    private static final int UNO = 1;

    /**
     * Compared with tipoRev in validarReversoParcialoTotal; a partial reversal must be below the
     * original amount.
     */
    private static final String REVERSO_PARCIAL = "RP";
    /**
     * Parsed with DateUtil.stringADateFecha in validarReversos. esPeriodoDesde uses only its year
     * and month, so the day part has no effect.
     */
    private static final String AGOSTO_2026 = "01/08/2026";
    /**
     * A total reversal must equal the original amount exactly.
     */
    private static final String REVERSO_TOTAL = "RT";
    // 1 Atributo
    private String codEstruc;
    private Integer codIfi;
    private String rucIfi;
    /**
     * Read as month/year or day/month/year; see the split in procesarReversos.
     */
    private String periodoFiscal;
    private Integer numTotalReg;

    // Lista Atributos
    private List<DetalleReversos> listaDetalleReversos;
    private List<DetalleTransacionesFinales> listaDetalleTransacionesFinales;

    /**
     * Copies of every final transaction seen so far, in arrival order. Only
     * procesarTransacionesFinales fills it, and existeReversoEnTransaccionesFinales searches it by
     * transaction number.
     */
    protected List<DetalleTransacionesFinales> listaDetalleTransacionesFinalesValidacion = new ArrayList<>();
    public Ifi() {
        listaDetalleReversos    = new ArrayList<DetalleReversos>();
        listaDetalleTransacionesFinales = new ArrayList<DetalleTransacionesFinales>();
        listaDetalleTransacionesFinalesValidacion = new ArrayList<DetalleTransacionesFinales>();
    }


    /**
     * Runs processNode on the given item, not on this instance.
     */
    public void procesarIfi(Ifi item) {
        item.processNode();
    }

    /**
     * Valida un registro de Reversos: campo Exento, formato de fechas, duplicados, monto,
     * fechas respecto al período fiscal y su relación con las Transacciones Finales.
     */
    public void procesarReversos(DetalleReversos item) {
        ParserValidacionIfi root = (ParserValidacionIfi) item.getRoot();
        // With "03/2021" the split gives mes "03" and anio "2021"; with "15/03/2021" the day is
        // dropped. For any other shape mes and anio stay empty, and the later Integer.valueOf
        // calls throw NumberFormatException.
        String[] valoresPeriodoFiscal = periodoFiscal.split("/");

        String mes = "";
        String anio = "";
        if (valoresPeriodoFiscal.length == 2) {
            mes = valoresPeriodoFiscal[0];
            anio = valoresPeriodoFiscal[1];
        } else if (valoresPeriodoFiscal.length == 3) {
            mes = valoresPeriodoFiscal[1];
            anio = valoresPeriodoFiscal[2];
        }

        // One prefix naming the transaction number, reused at the start of most messages for this
        // record.
        StringBuilder datosRegistro = new StringBuilder();
        datosRegistro.append("\r\nEn el Registro de Reversos con 'Número de Transacción': ");
        datosRegistro.append(item.getNumeroTrx());
        datosRegistro.append(", ");

        // Exento 04 is flagged only when tipoTrxRev is "S" and rucIfi differs from the single RUC
        // literal that is allowed it. Both conditions must hold.
        if ("04".equals(item.getExentRev()) && !"1760002600001".equals(this.rucIfi) && "S".equals(item.getTipoTrxRev())) {
            Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                    datosRegistro.toString() + "el campo 'Exento' puede ser igual a 04 solo cuando el "
                            + "informante sea el Banco Central del Ecuador.");
            root.addCritica(c);
        }

        Date fechaTransaccion = null;
        // A parse failure is recorded and the date stays null, and processing goes on. A null date
        // changes which branch below is taken.
        try {
            fechaTransaccion = DateUtil.stringADateFecha(item.getFechaTrxOrig());
        } catch (Exception e) {
            Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                    datosRegistro.toString() + "el campo 'Fecha transacción original': "
                            + item.getFechaTrxOrig() + ", tiene formato incorrecto.");
            root.addCritica(c);
        }

        Date fechaReverso = null;
        try {
            fechaReverso = DateUtil.stringADateFecha(item.getFechaRev());
        } catch (Exception e) {
            Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR, datosRegistro.toString() +
                    "el campo 'Fecha de Reverso de la Transacción': "
                    + item.getFechaRev() + " tiene formato incorrecto.");
            root.addCritica(c);
        }

        // The duplicate callback is keyed by "IFI"; a true result adds one error but does not stop
        // the other checks.
        if (root.getCallbackDuplicados().validate(item, "IFI")) {
            Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                    "\r\nEl registro de Reversos con 'Número de Transacción': " + item.getNumeroTrx()
                            + ", se encuentra duplicado.");
            root.addCritica(c);
        }
        // True when fechaReverso is null or falls strictly before the cutoff in
        // validarFechaEnero2019. It picks between the two main branches and also gates the final
        // period check.
        boolean validacionFechaReverso = validarFechaEnero2019(fechaReverso);

        // Taken when the original date parsed and the reversal date is missing or before the
        // cutoff.
        if (fechaTransaccion != null && validacionFechaReverso) {
            // Only an exact zero is flagged, because compareTo ignores scale ("0.00" equals 0).
            // Negative amounts pass this check.
            if (item.getMontoRev().compareTo(BigDecimal.ZERO) == 0) {
                Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                        datosRegistro.toString() + "\"El campo 'Monto Reversado' debe ser mayor a cero.");
                root.addCritica(c);
            }

            // With period 03/2021: an original date in 2022 gives an error; 04/2021 gives an
            // error; 03/2021 must match a final transaction; 02/2021 or earlier falls to the
            // callback check below.
            if (DateUtil.obtenerAnio(fechaTransaccion) > Integer.valueOf(anio)) {

            	Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                        datosRegistro.toString() + "el campo 'Fecha transacción original': "
                                + DateUtil.formatearFecha(fechaTransaccion)
                                + ", debe ser menor o igual al período fiscal: " + this.periodoFiscal + ".");
                root.addCritica(c);
            } else if (DateUtil.obtenerAnio(fechaTransaccion).equals(Integer.valueOf(anio))
                    && DateUtil.obtenerMes(fechaTransaccion) > Integer.valueOf(mes)) {
                Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                        datosRegistro.toString() + "el campo 'Fecha transacción original': "
                                + DateUtil.formatearFecha(fechaTransaccion)
                                + ", debe ser menor o igual al período fiscal: " + this.periodoFiscal + ".");
                root.addCritica(c);
            } else if (DateUtil.obtenerAnio(fechaTransaccion).equals(Integer.valueOf(anio))
                    && DateUtil.obtenerMes(fechaTransaccion).equals(Integer.valueOf(mes))) {
                // Null here also occurs when the matching final transaction has not been processed
                // yet, since the lookup sees only finals already added.
                if (this.existeReversoEnTransaccionesFinales(item) == null) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString()
                                    + "el Detalle de Reverso con número de transacción original:"
                                    + item.getNumeroTrx() + ", no se encuentra en la lista de Transacciones Finales.");
                    root.addCritica(c);
                } else {
                    validarReversos(item, root, datosRegistro, fechaTransaccion);
                }

            }

            // Originals from earlier periods cannot be in this file's final list, so the reversals
            // callback checks them instead. A non-null string it returns becomes the error text.
            if (DateUtil.obtenerAnio(fechaTransaccion) < Integer.valueOf(anio)
                    || (DateUtil.obtenerAnio(fechaTransaccion).equals(Integer.valueOf(anio))
                    && DateUtil.obtenerMes(fechaTransaccion) < Integer.valueOf(mes))) {
                String mensaje = root.getCallbackReversos().validar("IFI",
                        item.getNumeroTrx(), item.getFechaTrxOrig(), item.getTipoTrxRev(),
                        item.getMotTrxRev());
                if (mensaje != null) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString() + mensaje);
                    root.addCritica(c);
                }
            }
        } else {
            // Reached when the original date failed to parse or the reversal date is on or after
            // the cutoff. When both dates fall in the declared month, the same-period match
            // against final transactions applies. A date that failed to parse is already
            // reported, so it skips the period checks.
            if (fechaReverso != null && fechaTransaccion != null
                    && DateUtil.obtenerAnio(fechaReverso).equals(Integer.valueOf(anio))
                    && DateUtil.obtenerMes(fechaReverso).equals(Integer.valueOf(mes))
                    && DateUtil.obtenerAnio(fechaTransaccion).equals(Integer.valueOf(anio))
                    && DateUtil.obtenerMes(fechaTransaccion).equals(Integer.valueOf(mes))) {
                if (this.existeReversoEnTransaccionesFinales(item) == null) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString()
                                    + "el Detalle de Reverso con número de transacción original:"
                                    + item.getNumeroTrx() + ", no se encuentra en la lista de Transacciones Finales.");
                    root.addCritica(c);
                } else {
                    validarReversos(item, root, datosRegistro, fechaTransaccion);
                }

            } else {
                // Outside that case, Tipo Reverso is required only for periods accepted by
                // Util.esMayorOIgualAgosto2026. It then runs the same amount rules through
                // validarReversos.
                validarTipoReverso(anio, mes, item, root, datosRegistro, fechaTransaccion);

                // validarFechaTransaccionReverso also returns true when either date is null, so a
                // missing date raises this error as well.
                if (validarFechaTransaccionReverso(fechaTransaccion, fechaReverso)) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString()
                                    + "El campo 'Fecha del Reverso de la Transacción' debe "
                                    + "ser mayor o igual fecha de la transacción' original.");
                    root.addCritica(c);
                }

                if (fechaTransaccion != null && DateUtil.obtenerAnio(fechaTransaccion) > Integer.valueOf(anio)) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString()
                                    + "El campo 'Fecha de la Transacción' debe ser menor o"
                                    + " igual al periodo declarado.");
                    root.addCritica(c);
                } else if (fechaTransaccion != null && DateUtil.obtenerAnio(fechaTransaccion) >= Integer.valueOf(anio)
                        && DateUtil.obtenerMes(fechaTransaccion) > Integer.valueOf(mes)) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString()
                                    + "El campo 'Fecha de la Transacción' debe ser menor o "
                                    + "igual al periodo declarado.");
                    root.addCritica(c);
                }

                // Same two-step year-then-month test as above, applied to the reversal date.
                if (fechaReverso != null && DateUtil.obtenerAnio(fechaReverso) > Integer.valueOf(anio)) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString()
                                    + "El campo 'Fecha del Reverso de la Transacción' debe"
                                    + " ser igual o menor al periodo declarado.");
                    root.addCritica(c);
                } else if (fechaReverso != null && DateUtil.obtenerAnio(fechaReverso) >= Integer.valueOf(anio)
                        && DateUtil.obtenerMes(fechaReverso) > Integer.valueOf(mes)) {
                    Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                            datosRegistro.toString()
                                    + "El campo 'Fecha del Reverso de la Transacción' debe"
                                    + " ser igual o menor al periodo declarado.");
                    root.addCritica(c);
                }
            }
        }

        // Runs only for a parsed reversal date before the cutoff. The empty then-branch means an
        // error is added only when the year or month differs from the period.
        if (fechaReverso != null && validacionFechaReverso) {
            if (DateUtil.obtenerAnio(fechaReverso).equals(Integer.valueOf(anio))
                    && DateUtil.obtenerMes(fechaReverso).equals(Integer.valueOf(mes))) {
            } else {
                Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                        datosRegistro.toString() + "el campo 'Fecha de Reverso de la Transacción': "
                                + DateUtil.formatearFecha(fechaReverso) + " no corresponde al período fiscal: "
                                + this.periodoFiscal + ".");
                root.addCritica(c);
            }
        }
        // Called once, after all checks, whichever branches ran.
        item.processNode();
    }

    /**
     * Does nothing for periods that Util.esMayorOIgualAgosto2026 rejects. For accepted periods, a
     * non-empty tipoRev goes on to validarReversos and a null or empty one is an error.
     */
    private void validarTipoReverso(String anio, String mes, DetalleReversos item, ParserValidacionIfi root, StringBuilder datosRegistro, Date fechaTransaccion) {
        if (Util.esMayorOIgualAgosto2026(Integer.valueOf(anio), Integer.valueOf(mes))) {
            if (null != item.getTipoRev() && !item.getTipoRev().isEmpty()) {
                validarReversos(item, root, datosRegistro, fechaTransaccion);
            } else {
                Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                        datosRegistro.toString()
                                + "El campo 'Tipo Reverso' es requerido para el periodo informado.");
                root.addCritica(c);
            }
        }
    }

    /**
     * validar si un Reverso se encuentra en las transacciones finales o no
     */
    public DetalleTransacionesFinales existeReversoEnTransaccionesFinales(DetalleReversos detalleReversos) {
        // Linear scan with no early exit, so if numbers repeat the last matching copy wins. It
        // returns null when nothing matches or the list is still empty. The cost grows with the
        // number of finals for every reversal.
        DetalleTransacionesFinales detalle = null;
        for (DetalleTransacionesFinales detalleTransacionesFinales : listaDetalleTransacionesFinalesValidacion) {
            if (detalleTransacionesFinales.getNumeroTrx().equals(detalleReversos.getNumeroTrx())) {
                detalle = detalleTransacionesFinales;
            }
        }
        return detalle;
    }

    /**
     * Registra la transacción final para la validación de reversos y valida el campo Exento,
     * la fecha respecto al período fiscal y los duplicados.
     */
    @SuppressWarnings("rawtypes")
    public void procesarTransacionesFinales(DetalleTransacionesFinales item) {
        // The copy is added before any check, so a final flagged below as bad or duplicated can
        // still be matched by reversals. The copy carries number, type, date, location id fields,
        // country and amount.
        listaDetalleTransacionesFinalesValidacion.add(new DetalleTransacionesFinales(item.getNumeroTrx(), item
                .getTipoTrx(), item.getFechaTrx(), item.getTipoIdLoc(), item.getNumIdLoc(), item.getPais(), item
                .getMontoTrx()));

        ParserValidacionIfi root = (ParserValidacionIfi) item.getRoot();

        StringBuilder datosRegistro = new StringBuilder();
        datosRegistro.append(" En el Registro de Transacciones Finales con Número de Transacción: ");
        datosRegistro.append(item.getNumeroTrx());
        datosRegistro.append(", ");

        // Same Exento 04 rule as for reversals, using tipoTrx and exent.
        if ("04".equals(item.getExent()) && !"1760002600001".equals(this.rucIfi) && "S".equals(item.getTipoTrx())) {
            Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                    datosRegistro.toString() + "el campo 'Exento' puede ser igual a 04 solo cuando el "
                            + "informante sea el Banco Central del Ecuador.");
            root.addCritica(c);
        }

        // Same month/year extraction and precondition on periodoFiscal as in procesarReversos.
        String[] valoresPeriodoFiscal = this.periodoFiscal.split("/");

        String mes = "";
        String anio = "";
        if (valoresPeriodoFiscal.length == 2) {
            mes = valoresPeriodoFiscal[0];
            anio = valoresPeriodoFiscal[1];
        } else if (valoresPeriodoFiscal.length == 3) {
            mes = valoresPeriodoFiscal[1];
            anio = valoresPeriodoFiscal[2];
        }

        Date fechaTransaccion = null;
        try {
            fechaTransaccion = DateUtil.stringADateFecha(item.getFechaTrx());
        } catch (Exception e) {
            // Prints the stack trace, then records the format error; fechaTransaccion stays null
            // and the period check is skipped.
            e.printStackTrace();
            Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR, datosRegistro.toString()
                    + "\r\nEl campo fechaTx: '" + item.getFechaTrx() + "' de la Transacción: "
                    + item.getNumeroTrx() + "tiene formato incorrecto.");
            root.addCritica(c);
        }
        if (fechaTransaccion != null) {

            // Unlike reversals, a final transaction must fall in exactly the declared month and
            // year; earlier months are errors too.
            if (!(DateUtil.obtenerAnio(fechaTransaccion).equals(Integer.valueOf(anio))
                    && DateUtil.obtenerMes(fechaTransaccion).equals(Integer.valueOf(mes)))) {
                Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR, datosRegistro.toString()
                        + "el campo 'Fecha de la transacción' no corresponde al período fiscal.");
                root.addCritica(c);
            }

        }

        // The annotation covers the raw-typed duplicate callback. The check uses the same "IFI"
        // key as reversals.
        @SuppressWarnings("unchecked")
        boolean duplicado = root.getCallbackDuplicados().validate(item, "IFI");

        if (duplicado) {
            Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR,
                    "\r\nEl registro de Transacciones Finales con 'Número de Transacción': "
                            + item.getNumeroTrx() + ", se encuentra duplicado.");
            root.addCritica(c);
        }
        item.processNode();
    }

    /**
     * - Persistencia de la lista de Reversos
     */
    public void persistDetalleReversos(DetalleReversos item) {
        // Only stores the record. It does not feed the validation list used for reversal lookups.
        listaDetalleReversos.add(item);
    }

    /**
     * - Persistencia de la lista de Transacciones Finales
     */
    public void persistDetalleTransacionesFinales(DetalleTransacionesFinales item) {
        // Stored separately from listaDetalleTransacionesFinalesValidacion, which
        // procesarTransacionesFinales fills on its own.
        listaDetalleTransacionesFinales.add(item);
    }

    /**
     * Getters and Setters
     */
    public String getCodEstruc() {
        return codEstruc;
    }

    public void setCodEstruc(String codEstruc) {
        this.codEstruc = codEstruc;
    }

    public String getRucIfi() {
        return rucIfi;
    }

    public void setRucIfi(String rucIfi) {
        this.rucIfi = rucIfi;
    }

    public String getPeriodoFiscal() {
        return periodoFiscal;
    }

    public void setPeriodoFiscal(String periodoFiscal) {
        this.periodoFiscal = periodoFiscal;
    }

    public Integer getCodIfi() {
        return codIfi;
    }

    public void setCodIfi(Integer codIfi) {
        this.codIfi = codIfi;
    }

    public Integer getNumTotalReg() {
        return numTotalReg;
    }

    public void setNumTotalReg(Integer numTotalReg) {
        this.numTotalReg = numTotalReg;
    }

    public List<DetalleReversos> getListaDetalleReversos() {
        return listaDetalleReversos;
    }

    public void setListaDetalleReversos(List<DetalleReversos> listaDetalleReversos) {
        this.listaDetalleReversos = listaDetalleReversos;
    }

    public List<DetalleTransacionesFinales> getListaDetalleTransacionesFinales() {
        return listaDetalleTransacionesFinales;
    }

    public void setListaDetalleTransacionesFinales(List<DetalleTransacionesFinales>
                                                           listaDetalleTransacionesFinales) {
        this.listaDetalleTransacionesFinales = listaDetalleTransacionesFinales;
    }

    @Override
    public String toString() {
        // Prints only the header fields, one per line, using the platform line separator; the
        // record lists are left out.
        final String NL = System.getProperty("line.separator");

        StringBuilder sb = new StringBuilder();
        sb.append("[Ifi]").append(NL);
        sb.append("  codEstruc: " + this.codEstruc).append(NL);
        sb.append("  codIfi: " + this.codIfi).append(NL);
        sb.append("  rucIfi: " + this.rucIfi).append(NL);
        sb.append("  periodoFiscal: " + this.periodoFiscal).append(NL);
        sb.append("  numTotalReg: " + this.numTotalReg).append(NL);
        return sb.toString();
    }

    /**
     * Devuelve true si la fecha es nula o anterior al 01/01/2019.
     */
    public boolean validarFechaEnero2019(Date fechaT) {
        // Cutoff compared against the given date, parsed again on every call.
        final String fechaN = "01/01/2019";
        Date fechaEne = null;
        boolean validacion = true;
        if (fechaT != null) {
            fechaEne = DateUtil.stringADateFecha(fechaN);
            // A date equal to or after the cutoff gives false, so true means null or strictly
            // earlier.
            if ((fechaT.after(fechaEne)) || (fechaT.equals(fechaEne))) {
                validacion = false;
            }
        }
        return validacion;
    }

    /**
     * Devuelve true si falta alguna de las fechas o si la fecha del reverso es anterior
     * a la fecha de la transacción.
     */
    public boolean validarFechaTransaccionReverso(Date fechaT, Date fechaR) {

        // Starts true, so a missing date counts as failing. Example: original on day 10 and
        // reversal on day 9 gives true; equal dates or a later reversal give false.
        boolean validacion = true;
        if (fechaT != null) {
            if (fechaR != null) {
                if ((fechaT.equals(fechaR)) || (fechaR.after(fechaT))) {
                    validacion = false;
                }
            }
        }
        return validacion;
    }

    /**
     * Metodo para validar los reversos segun la transaccion sea desde el periodo 08/2026 o no.
     *
     * @param item
     * @param root
     * @param datosRegistro
     * @param fechaTransaccion
     */
    private void validarReversos(DetalleReversos item, ParserValidacionIfi root, StringBuilder datosRegistro, Date fechaTransaccion) {
        // Null item or root ends the check with no error.
        if (item == null || root == null) {
            return;
        }

        Date fechaPeriodo = null;
        String prefijoRegistro = datosRegistro != null ? datosRegistro.toString() : "";

        try {
            // If the constant cannot be parsed, one error is recorded with the record prefix and
            // no amount rule runs.
            fechaPeriodo = DateUtil.stringADateFecha(AGOSTO_2026);
        } catch (Exception e) {
            LOG.error("Error al parsear la fecha de periodo: " + AGOSTO_2026, e);
            registrarCritica(root, prefijoRegistro
                    + "el valor 'Fecha periodo' tiene formato incorrecto.");
            return;
        }

        // May be null; both callees then return without recording anything.
        DetalleTransacionesFinales detalleFinales = existeReversoEnTransaccionesFinales(item);

        // An original from the month of AGOSTO_2026 on gets the RP/RT rules. Every earlier month
        // gets only the upper-bound amount check.
        if (esPeriodoDesde(fechaPeriodo, fechaTransaccion)) {
            validarReversoParcialoTotal(item, root, datosRegistro, detalleFinales);
        } else {
            validarReversoTotal(item, root, datosRegistro, detalleFinales);
        }
    }

    /**
     * True only when both dates are non-null and the transaction's year and month are those of the
     * period or later. Days are ignored.
     */
    private boolean esPeriodoDesde(Date fechaPeriodo, Date fechaTransaccion) {
        boolean resultado = false;
        if (fechaPeriodo != null && fechaTransaccion != null) {
            Integer anioPeriodo = DateUtil.obtenerAnio(fechaPeriodo);
            Integer anioTransaccion = DateUtil.obtenerAnio(fechaTransaccion);
            Integer mesPeriodo = DateUtil.obtenerMes(fechaPeriodo);
            Integer mesTransaccion = DateUtil.obtenerMes(fechaTransaccion);

            resultado = anioPeriodo != null
                    && mesPeriodo != null
                    && anioTransaccion * 100 + mesTransaccion >= anioPeriodo * 100 + mesPeriodo;
        }
        return resultado;
    }

    private void validarReversoParcialoTotal(DetalleReversos item, ParserValidacionIfi root,
                                             StringBuilder datosRegistro, DetalleTransacionesFinales detalle) {
        // Without a matched final transaction there is no amount to compare, so nothing is
        // reported here.
        if (item == null || root == null || detalle == null) {
            return;
        }

        String codTransaccionReverso = detalle.getNumeroTrx();
        String tipoReverso = item.getTipoRev();
        String prefijoRegistro = datosRegistro != null ? datosRegistro.toString() : "";

        // A missing tipoRev is reported once and ends the check, so date and amount rules are
        // skipped.
        if (tipoReverso == null || tipoReverso.length() == 0) {
            registrarCritica(root, new StringBuilder().append(prefijoRegistro)
                    .append("El campo 'Tipo de reverso' (tipoRev) es obligatorio para este periodo en ")
                    .append("'Número de Transacción final a reversar': ")
                    .append(codTransaccionReverso).toString());
            return;
        }

        BigDecimal valorOriginal = detalle.getMontoTrx();
        BigDecimal valorReverso = item.getMontoRev();

        // A date mismatch is recorded but does not stop the amount rules below.
        boolean fechaCoincide = Util.validarFechaTransaccionOriginalEnTransaccionReverso(detalle.getFechaTrx(), item.getFechaTrxOrig());
        if (!fechaCoincide) {
            registrarCritica(root, new StringBuilder()
                    .append(prefijoRegistro).append("La Fecha de Transacción no coincide con la Fecha de Transacción Original, ")
                    .append("'Número de Transacción final a reversar': ")
                    .append(codTransaccionReverso).toString());
        }

        // With an original of 100.00: RP 40 passes; RP 0, RP 100 or a null amount is an error.
        // Without an original amount only the null and non-positive checks run.
        if (REVERSO_PARCIAL.equals(tipoReverso)) {
            if (valorReverso == null || valorReverso.compareTo(BigDecimal.ZERO) <= 0
                    || (valorOriginal != null && valorReverso.compareTo(valorOriginal) >= 0)) {
                registrarCritica(root, prefijoRegistro + "El campo 'Tipo de reverso' (tipoRev) "
                        + REVERSO_PARCIAL + " debe ser menor al valor reportado \"USD " + valorOriginal + "\" del "
                        + "'Número de Transacción final a reversar': " + codTransaccionReverso);
            }
        } else if (REVERSO_TOTAL.equals(tipoReverso)) {
            // compareTo ignores scale, so RT 100.0 against 100.00 passes, while 99.99 or null is
            // an error. Without an original amount only the null check runs.
            if (valorReverso == null || (valorOriginal != null && valorReverso.compareTo(valorOriginal) != 0)) {
                registrarCritica(root, prefijoRegistro + "El campo 'Tipo de reverso' (tipoRev) "
                        + REVERSO_TOTAL + " debe ser igual al valor reportado \"USD " + valorOriginal + "\" del "
                        + "'Número de Transacción final a reversar': " + codTransaccionReverso);
            }
        } else {
            // Any code other than RP or RT is reported with the value received.
            registrarCritica(root, prefijoRegistro + "Tipo de reverso invalido: " + tipoReverso);
        }
    }

    /**
     * Checks only that the reversed amount does not exceed the original, and only when both
     * amounts are present. Equal or smaller amounts pass.
     */
    private void validarReversoTotal(DetalleReversos item, ParserValidacionIfi root, StringBuilder datosRegistro, DetalleTransacionesFinales detalleFinales) {
        if (item == null || root == null || detalleFinales == null) {
            return;
        }

        String prefijoRegistro = datosRegistro != null ? datosRegistro.toString() : "";
        BigDecimal montoReverso = item.getMontoRev();
        BigDecimal montoTrxOriginal = detalleFinales.getMontoTrx();

        if (montoReverso != null && montoTrxOriginal != null) {
            if (montoReverso.compareTo(montoTrxOriginal) > 0) {
                registrarCritica(root, prefijoRegistro + "el campo 'Monto de la Transferencia Reversada en Dólares': " + montoReverso
                        + ", no puede ser mayor al campo 'Monto Transferido en Dólares': " + montoTrxOriginal
                        + " al que pertenece el reverso..");
            }

            DetalleTransacionesFinales detalle = existeReversoEnTransaccionesFinales(item);
            if (Integer.valueOf(1).equals(item.getMontoRev().compareTo(detalle.getMontoTrx()))) {
                Critica c = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR, datosRegistro.toString()
                        + "el campo 'Monto de la Transferencia Reversada en Dólares': " + item.getMontoRev()
                        + ", no puede ser mayor al campo 'Monto Transferido en Dólares': " + detalle.getMontoTrx()
                        + " al que pertenece el reverso.");
                root.addCritica(c);
            }
        }
    }

    /**
     * Every error raised through this helper uses code 1 and ERROR severity, the same as the
     * inline CriticaEstandar calls.
     */
    private void registrarCritica(ParserValidacionIfi root, String mensaje) {
        Critica critica = new CriticaEstandar(Long.valueOf(1), Severidad.ERROR, mensaje);
        root.addCritica(critica);
    }
} // endclass
