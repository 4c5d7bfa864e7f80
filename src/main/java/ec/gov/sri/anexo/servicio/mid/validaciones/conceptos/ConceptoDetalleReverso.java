/*
 * Validates one reverse-transaction record (DetalleReversos) of the MID annex and records a
 * critique for each rule it breaks; it does not stop at the first failure. validarConcepto reads
 * catalog maps and the fiscal year, fiscal month and document type from the shared
 * VariablesGlobales. It then builds a record prefix that starts most messages and runs the field
 * checks in a fixed order: fiscal-year rules (motive 901, reversal type), transaction type and
 * exemption amounts, identification, economic motive, dates, country and the code 05 rules.
 * Catalog codes are checked for presence and, through each entry's start and end dates, for
 * validity in the declared fiscal period.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import ec.gov.sri.anexo.servicio.core.validacion.Concepto;
import ec.gov.sri.anexo.servicio.core.validacion.CriticasConceptoHandler;
import ec.gov.sri.anexo.servicio.core.validacion.VariablesGlobales;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleReversos;
import ec.gov.sri.anexo.utils.DateUtil;
import ec.gov.sri.validacion.Critica;
import ec.gov.sri.validacion.CriticaEstandar;
import ec.gov.sri.validacion.Severidad;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds no per-record fields of its own; every critique goes through the parent Concepto's
 * addCritica, so one instance can validate records one after another.
 */
public class ConceptoDetalleReverso extends Concepto
{
  private static final Logger LOG = Logger.getLogger(ConceptoDetalleReverso.class);
  private static final int PERIODO_2026 = 2026;
  private static final int AGOSTO = 8;
  public static final String ENTRADA_DIVISAS = "E";
  public static final String SALIDA_DIVISAS = "S";
  private static final String AGOSTO_2026 = "01/08/2026";
  private static final String REVERSO_PARCIAL = "RP";
  private static final String REVERSO_TOTAL = "RT";
  private static final String NO_ES_VALIDO = ", no es valido.";
  private static final String CAMPO_EXENTO = "el campo 'Exento - No sujeto Impuesto a la Salida de Divisas': ";
  /**
   * Assigned once in the constructor. validarConcepto reads its catalogs and period values by key
   * on every call, so they must be loaded first: a missing fiscal year fails when it is unboxed at
   * the year comparison.
   */
  private final VariablesGlobales variables;
  /**
   * Shared by all instances and filled once when the class loads. Only the presence of a key (C, R
   * or E) is used here; the descriptions are never read.
   */
  private static final Map<String, String> mapaTiposIdentificacion = new HashMap<>();
  
  static
  {
    mapaTiposIdentificacion.put("C", "Para personas naturales identificadas con  la cedula de identidad.");
    mapaTiposIdentificacion.put("R", "Para personas naturales o juridicas identificadas con el numero de RUC");
    mapaTiposIdentificacion.put("E", "Para personas naturales  o juriicas identificadas como extranjeras (proporcionado por la Superintendencia de Bancos y Seguros)");
  }
  
  @Override
  public void validarConcepto(Object obj)
  {
    // The argument must be a DetalleReversos or the cast throws ClassCastException before any
    // check runs.
    DetalleReversos item = (DetalleReversos)obj;
    
    // Each catalog is a map keyed by code, and a null from get is read as an unknown code. The
    // entries are later handed to DateUtil to read their start and end dates.
    Map<?, ?> mapaMotivoTransacciones = (Map)this.variables.getVariable("rigMidMotivoTransaccionMapaSB");
    Map<?, ?> mapaPaices = (Map)this.variables.getVariable("admPaisesMapaSB");
    Map<?, ?> mapaExenciones = (Map)this.variables.getVariable("rigMidExencionImpuestoMapaSB");
    // Fiscal month and year are used only to test whether catalog entries are in force for the
    // declared period.
    Integer mesFiscal = (Integer)this.variables.getVariable("mesFiscalMid");
    Integer anioFiscal = (Integer)this.variables.getVariable("anioFiscalMid");
    String tipoDocumentoMid = (String)this.variables.getVariable("tipoDocumentoMid");
    // Computed once from the reversal date and reused twice: it picks which date-order rule
    // applies and gates the ISD-versus-amount comparison. True before 01/01/2019 and, as in Ifi,
    // for a reversal date that does not parse; the date checks below report that one.
    boolean validacionFechaReverso = !Util.validarFechaEnero2019(item.getFechaRev());
    StringBuilder datosRegistro = new StringBuilder();
    // IFI records are identified in messages by transaction number only. Other document types use
    // type, date, ordering party ID and origin country, e.g. "Tipo de Transaccion': S, 'Fecha de
    // Transaccion': 10/02/2026, ...;".
    if ("IFI".equals(tipoDocumentoMid)) {
      datosRegistro.append("\r\nEn el Registro de Reversos con 'Numero de Transaccion': ").append(item.getNumeroTrx()).append(", ");
    } else {
      datosRegistro.append("\r\nEn el Registro de Reversos con 'Tipo de Transaccion': ").append(item.getTipoTrxRev()).append(", 'Fecha de Transaccion': ").append(item.getFechaRev()).append(", 'Numero de Identificacion del Ordenante': ").append(item.getNumIdRev()).append(", 'Codigo de Pais de Origen': ").append(item.getPaisRev()).append("; ");
    }
    // With year 2026 or later, the motive is required and the reversal-type check may apply. With
    // 2025 or earlier, only the ban on motive 901 is checked.
    if (anioFiscal.intValue() >= PERIODO_2026)
    {
      motivoTransaccion901Requerido(item);
      
      validarReversos(item, datosRegistro);
    }
    else
    {
      validar901PeriodosAnteriores(item, anioFiscal);
    }
    // Only the exact strings "E" and "S" are accepted. A null type fails both equals calls and
    // gets this critique, skipping all exemption checks.
    if ((!"E".equals(item.getTipoTrxRev())) && (!"S".equals(item.getTipoTrxRev())))
    {
      Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Tipo de Transaccion': " + item.getTipoTrxRev() + ", no es valido.");
      super.addCritica(c);
    }
    else if ("S".equals(item.getTipoTrxRev()))
    {
      // The exemption code must exist in the exemption catalog before any amount rule is applied.
      if (mapaExenciones.get(item.getExentRev()) == null)
      {
        Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Exento - No sujeto Impuesto a la Salida de Divisas': " + item.getExentRev() + ", no es valido.");
        super.addCritica(c);
      }
      else
      {
        // Code 01 is exempt from the catalog date-range check. It still goes to the else branch
        // below, which requires Monto Exento.
        if (!"01".equals(item.getExentRev()))
        {
          Date fechaFin = DateUtil.obtenerFechaPorNombreMetodo(mapaExenciones.get(item.getExentRev()), "getFechaFin");
          Date fechaInicio = DateUtil.obtenerFechaPorNombreMetodo(mapaExenciones.get(item.getExentRev()), "getFechaInicio");
          if (!DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(fechaInicio, fechaFin, anioFiscal, mesFiscal))
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Exento - No sujeto Impuesto a la Salida de Divisas': " + item.getExentRev() + ", no es valido." + "..");
            super.addCritica(c);
          }
        }
        // For codes 02 and 05, the taxed amount and the reversed ISD are required and the exempt
        // amount must be absent. Each missing or extra field adds its own critique.
        if (("02".equals(item.getExentRev())) || ("05".equals(item.getExentRev())))
        {
          if (item.getMontoExentRev() != null)
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Monto Exento': " + item.getMontoExentRev() + ", no es requerido. Debe ser ingresado cuando el campo " + "'Exento - No sujeto Impuesto a la Salida de Divisas' sea distinto a 02.");
            super.addCritica(c);
          }
          if (item.getMontoGrav() == null)
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Monto Gravado' es requerido. Debe ser ingresado cuando el campo " + " 'Exento - No sujeto Impuesto a la Salida de Divisas' tenga el valor 02 o 05.");
            super.addCritica(c);
          }
          if (item.getIsdRev() == null)
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Impuesto a la Salida de Divisas Reversado' es requerido." + " Debe ser ingresado cuando el campo 'Exento - No sujeto Impuesto" + " a la Salida de Divisas' tenga el valor 02 o 05.");
            super.addCritica(c);
          }
          else if ((item.getMontoRev() != null) && (item.getIsdRev().compareTo(item.getMontoRev()) > 0) && 
                  (validacionFechaReverso))
          {
            // Reached only when validacionFechaReverso holds and Monto Rev is present. For
            // example, ISD 150 against amount 100 gives compareTo > 0 and a critique, while equal
            // values pass.
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Impuesto a la Salida de Divisas Reversado': " + item.getIsdRev() + ", no puede ser mayor al campo 'Monto Transferido Reversado': " + item.getMontoRev() + ".");
            super.addCritica(c);
          }
        } 
        else
        {
          // For the other catalog codes (including 01), the exempt amount is required and may not
          // exceed the transferred amount. For example, 300 against 250 fails. Taxed amount and
          // ISD must then be absent.
          if (item.getMontoExentRev() == null)
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Monto Exento' es requerido.");
            super.addCritica(c);
          }
          else if ((item.getMontoRev() != null) && (item.getMontoExentRev().compareTo(item.getMontoRev()) > 0))
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Monto Exento - No Sujeto': " + item.getMontoExentRev() + ", no puede ser mayor al campo 'Monto Tranferido Reversado': " + item.getMontoRev() + ".");
            super.addCritica(c);
          }
          if (item.getMontoGrav() != null)
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Monto Gravado': " + item.getMontoGrav() + ", no es requerido. Solo debe ser ingresado cuando el campo" + " 'Exento - No sujeto Impuesto a la Salida de Divisas' tenga el valor 02 o 05.");
            super.addCritica(c);
          }
          if (item.getIsdRev() != null)
          {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Impuesto a la Salida de Divisas': " + item.getIsdRev() + ", no es requerido. Solo debe ser ingresado cuando el campo" + " 'Exento - No sujeto Impuesto a la Salida de Divisas' tenga el valor 02 o 05.");
            super.addCritica(c);
          }
        } 
      } 
    }
    else
    {
      // For an inflow, an IFI record with an exemption code gets this critique. The check that
      // follows adds a second one for any document type. An empty string counts as no code.
      if ((("IFI".equals(tipoDocumentoMid)) && (item.getExentRev() != null) && (!"".equals(item.getExentRev()))))
      {
        Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Exento - No sujeto Impuesto a la Salida de Divisas': " + item.getExentRev() + ", no es requerido.");
        super.addCritica(c);
      }
      if ((item.getExentRev() != null) && (!"".equals(item.getExentRev())))
      {
        Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Exento - No sujeto Impuesto a la Salida de Divisas': " + item.getExentRev() + ", no es requerido. Solo se ingresa cuando el campo " + "'Tipo de Transaccion' es de Salida.");
        super.addCritica(c);
      }
    }
    // A null or unknown type takes this branch. That makes charAt(0) below reachable only for the
    // one-letter keys C, R and E, which Util.validaIdentificacion uses to choose the rule for the
    // number.
    if (mapaTiposIdentificacion.get(item.getTipoIdRev())  == null)
    {
      Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Tipo de identificacion' del ordenante o beneficiario en el Ecuador: " + item.getTipoIdRev() + ", no es valido.");
      super.addCritica(c);
    }
    else if (!Util.validaIdentificacion(item.getTipoIdRev().charAt(0), item.getNumIdRev()))
    {
      Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Identificacion' del ordenante: " + item.getNumIdRev() + ", no contiene una identificacion valida.");
      super.addCritica(c);
    }
    // Motives 516 and 517 get a warning when Util.validarFechaEne2016 accepts the raw reversal
    // date string and an error otherwise. They must still exist in the motive catalog below.
    if (("516".equals(item.getMotTrxRev())) || ("517".equals(item.getMotTrxRev()))) {
      if (Util.validarFechaEne2016(item.getFechaRev()))
      {
        Critica c = new CriticaEstandar(1L, Severidad.ADVERTENCIA, datosRegistro.toString() + "el campo 'Motivo economico de la transaccion': " + "Codigo " + item.getMotTrxRev() + " utilizar uanicamente para operaciones " + "con codificacion temporal");
        super.addCritica(c);
      }
      else
      {
        Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Motivo economico de la transaccion': " + "Codigo " + item.getMotTrxRev() + " no aplica para el periodo ingresado");
        super.addCritica(c);
      }
    }
    // Motives 516, 517, 800 and 000 only need to exist in the catalog. Every other code must also
    // have catalog dates that cover the fiscal period.
    if (mapaMotivoTransacciones.get(item.getMotTrxRev()) == null)
    {
      Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Motivo Economico de la Transaccion': " + item.getMotTrxRev() + ", no es valido.");
      super.addCritica(c);
    }
    else if ((!"516".equals(item.getMotTrxRev())) && (!"517".equals(item.getMotTrxRev())) && (!"800".equals(item.getMotTrxRev())) && (!"000".equals(item.getMotTrxRev())))
    {
      // The dates are read from the catalog entry by getter name, so entries must expose
      // getFechaInicio and getFechaFin.
      Date fechaFin = DateUtil.obtenerFechaPorNombreMetodo(mapaMotivoTransacciones.get(item.getMotTrxRev()), "getFechaFin");
      Date fechaInicio = DateUtil.obtenerFechaPorNombreMetodo(mapaMotivoTransacciones.get(item.getMotTrxRev()), "getFechaInicio");
      if (!DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(fechaInicio, fechaFin, anioFiscal, mesFiscal))
      {
        Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Motivo Economico de la Transaccion': " + item.getMotTrxRev() + ", no es valido.");
        super.addCritica(c);
      }
    }
    // For example, an original date of 31/12/2007 yields 2007 and a critique. Any exception from
    // parsing or year extraction is logged and turned into a format critique instead.
    try
    {
      if (DateUtil.obtenerAnio(DateUtil.stringADateFecha(item.getFechaTrxOrig())).intValue() < 2008)
      {
        Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Fecha de la Transaccion Original': " + item.getFechaTrxOrig() + ", debe ser igual o mayor al anio 2008.");
        super.addCritica(c);
      }
    }
    catch (Exception e)
    {
      LOG.error("Error al obtener anio de fecha de la transaccion original", e);
      Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Fecha de la Transaccion Original': " + item.getFechaTrxOrig() + ", tiene un formato incorrecto.");
      super.addCritica(c);
    }
    try
    {
      // With the flag set, a plain strict comparison applies, so a reversal on the same day as the
      // original passes. Otherwise Util.validarFechaTransaccionReverso decides, and a true result
      // is reported as a critique.
      if (validacionFechaReverso)
      {
        if (DateUtil.stringADateFecha(item.getFechaRev()).before(DateUtil.stringADateFecha(item.getFechaTrxOrig())))
        {
          Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Fecha de la Transaccion': " + item.getFechaRev() + ", debe ser mayor o igual a la 'Fecha de la Transaccion Original': " + item.getFechaTrxOrig() + ".");
          super.addCritica(c);
        }
      }
      else if (Util.validarFechaTransaccionReverso(DateUtil.stringADateFecha(item.getFechaTrxOrig()), DateUtil.stringADateFecha(item.getFechaRev())))
      {
        Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Fecha del Reverso de la Transaccion': " + item.getFechaRev() + ", debe ser mayor o igual a la 'Fecha de la Transaccion Original': " + item.getFechaTrxOrig() + ".");
        super.addCritica(c);
      }
    }
    catch (Exception e)
    {
      LOG.error("Error validando fecha de transaccion reverso", e);
      Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Fecha de la Transaccion': " + item.getFechaRev() + " o el campo 'Fecha de la Transaccion Original:' " + item.getFechaTrxOrig() + ",tiene(n) formato incorrecto.");
      super.addCritica(c);
    }
    // The origin country is validated against the country catalog only for COU documents.
    if (("COU".equals(tipoDocumentoMid)) && (mapaPaices.get(item.getPaisRev()) == null))
    {
      Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "el campo 'Codigo de Pais de Origen': " + item.getPaisRev() + ", no es valido.");
      super.addCritica(c);
    }
    // Both code 05 checks run for every record, whatever the transaction type. Each returns at
    // once unless the exemption code is "05".
    validarExencionCodigo05(item, anioFiscal, datosRegistro);
    validarMontoExentoRevCodigo05(item, datosRegistro);

  }

  /**
   * Adds at most one critique. For example, fiscal year 2025 with code 05 gets the period critique
   * and the motive is not examined. Year 2026 with motive 200 gets the motive critique, and motive
   * 110 passes.
   */
  private void validarExencionCodigo05(DetalleReversos item, Integer anioFiscal, StringBuilder datosRegistro)
  {
      if (!"05".equals(item.getExentRev()))
      {
          return; // Si no es 05, no aplicamos estas validaciones
      }
      // Si se intenta usar el codigo 05 en periodos anteriores
      // Si el periodo fiscal ingresado es MENOR a 2026 (es decir, 2025 o anterior) -> ERROR
      if (anioFiscal < PERIODO_2026)
      {
          Critica c = new CriticaEstandar(1L, Severidad.ERROR,
              datosRegistro.toString()
              + CAMPO_EXENTO
              + "codigo 05 no es valido para el periodo fiscal "
              + anioFiscal
              + ". Este codigo es obligatorio a partir del periodo fiscal 2026.");
          super.addCritica(c);
      }

      // Si es periodo 2026 o posterior, validar Motivo Transaccion
      else if (anioFiscal >= PERIODO_2026)
      {
          // Asegurarse de que el motivo de transaccion sea 105 o 110
          if (!"105".equals(item.getMotTrxRev()) && !"110".equals(item.getMotTrxRev()))
          {
              Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                  datosRegistro.toString()
                  + CAMPO_EXENTO
                  + "codigo 05 solo es valido cuando el campo "
                  + "'Motivo economico de la transaccion' contiene el codigo 105 o 110."); 
              super.addCritica(c);
          }
      }
  }
  
  /**
   * Applies only to code 05 when Util.validarFechaMayo2025 accepts the reversal date. A missing
   * amount is skipped here because the presence rules are enforced elsewhere. For example, exempt
   * 500 against transferred 400 fails.
   */
  private void validarMontoExentoRevCodigo05(DetalleReversos item, StringBuilder datosRegistro)
  {
      if (!"05".equals(item.getExentRev()) || !Util.validarFechaMayo2025(item.getFechaRev()))
      {
          return;  // Solo aplica cuando exento = "05" y la fecha del reverso cumple la validacion
      }
      
      // Validar monto
      if (item.getMontoExentRev() != null && item.getMontoRev() != null && item.getMontoExentRev().compareTo(item.getMontoRev()) > 0)
      {
          Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + "El campo 'Monto Exento - No sujeto - Tarifa 0%': " + item.getMontoExentRev() + ", debe ser menor o igual al campo 'Monto de la transferencia reversada': " + item.getMontoRev() + ".");
          super.addCritica(c);
      }
  }

  /**
   * Called only for fiscal year 2026 or later. A null or empty motive gets a critique whose
   * message carries no record prefix.
   */
  private void motivoTransaccion901Requerido(DetalleReversos item)
  {
    // El Motivo Economico de la Transaccion es obligatorio a partir del periodo fiscal 2026
    if ((null == item.getMotTrxRev()) || (item.getMotTrxRev().isEmpty()))
    {
      Critica critica = new CriticaEstandar(1L, Severidad.ERROR, "El campo Motivo Transaccion para el codigo 901 es requerido");
      super.addCritica(critica);
    }
  }
  
  /**
   * Called only for fiscal years before 2026. The critique names the year, e.g. "...para el
   * periodo: 2025.", and carries no record prefix.
   */
  private void validar901PeriodosAnteriores(DetalleReversos item, Integer anioFiscal)
  {
    // El Motivo Economico de la Transaccion con codigo "901" no esta permitido en periodos fiscales anteriores a 2026
    if ("901".equals(item.getMotTrxRev()))
    {
      Critica critica = new CriticaEstandar(1L, Severidad.ERROR, "El valor 901 del campo 'Motivo Economico de la Transaccion' no es permitido para el periodo: " + anioFiscal + ".");
      super.addCritica(critica);
    }
  }
  
  /**
   * Registers both handlers with the parent through inicializar, then keeps the variables handler
   * for the catalog and period lookups made on each call.
   */
  public ConceptoDetalleReverso(CriticasConceptoHandler criticasHandler, VariablesGlobales variableHandler)
  {
    inicializar(criticasHandler, variableHandler);
    this.variables = variableHandler;
  }
  
  /**
   * The reversal-type check runs only when the original transaction falls in the month of the
   * fixed period date or later.
   */
  private void validarReversos(DetalleReversos item, StringBuilder datosRegistro)
  {
    // Valida el tipo de reverso cuando la transaccion original corresponde al periodo agosto 2026 o posterior
    if (item == null) {
      return;
    }
    Date fechaTransaccion = null;
    try
    {
      // When parsing fails, a critique is recorded and the date stays null. esPeriodoDesde then
      // returns false, so the reversal-type check is skipped for that record.
      fechaTransaccion = DateUtil.stringADateFecha(item.getFechaTrxOrig());
    }
    catch (Exception e)
    {
      LOG.error("Error al parsear la fecha de transaccion original: " + item.getFechaTrxOrig(), e);
      Critica c = new CriticaEstandar(1L, Severidad.ERROR,datosRegistro.toString() + "el campo 'Fecha transacci\u00f3n original': " + item.getFechaTrxOrig() + ", tiene formato incorrecto.");
      
      super.addCritica(c);
    }
    Date fechaPeriodo = null;
    String prefijoRegistro = datosRegistro != null ? datosRegistro.toString() : "";
    try
    {
      // The period date is a fixed literal. If it cannot be parsed, the method records a critique
      // and returns without checking the reversal type.
      fechaPeriodo = DateUtil.stringADateFecha(AGOSTO_2026);
    }
    catch (Exception e)
    {
      LOG.error("Error al parsear la fecha de periodo: " + AGOSTO_2026, e);
      registrarCritica(prefijoRegistro + "el valor 'Fecha periodo' tiene formato incorrecto.");
      return;
    }
    if (esPeriodoDesde(fechaPeriodo, fechaTransaccion)) {
      validarReversoParcialoTotal(item, datosRegistro);
    }
  }
  
  /**
   * Returns true only when both dates are present and the transaction's year and month are those of
   * the period date or later. For example, 15/08/2026 and 01/09/2026 match it, but 31/07/2026 does
   * not.
   */
  private boolean esPeriodoDesde(Date fechaPeriodo, Date fechaTransaccion)
  {
    if ((fechaPeriodo == null) || (fechaTransaccion == null)) {
      return false;
    }
    Integer anioPeriodo = DateUtil.obtenerAnio(fechaPeriodo);
    Integer anioTransaccion = DateUtil.obtenerAnio(fechaTransaccion);
    Integer mesPeriodo = DateUtil.obtenerMes(fechaPeriodo);
    Integer mesTransaccion = DateUtil.obtenerMes(fechaTransaccion);
    
    return (anioPeriodo != null) && (mesPeriodo != null) && (anioTransaccion * 100 + mesTransaccion >= anioPeriodo * 100 + mesPeriodo);
  }
  
  /**
   * Only presence is checked: a null or empty tipoRev gets a critique, and any non-empty value
   * passes here.
   */
  private void validarReversoParcialoTotal(DetalleReversos item, StringBuilder datosRegistro)
  {
    if (item == null) {
      return;
    }
    String tipoReverso = item.getTipoRev();
    String prefijoRegistro =datosRegistro!= null ? datosRegistro.toString() : "";
    if ((tipoReverso == null) || (tipoReverso.length() == 0)) {
      registrarCritica(new StringBuilder().append(prefijoRegistro).append("El campo 'Tipo de reverso' (tipoRev) es obligatorio para este periodo en ").append("'N\u00famero de Transacci\u00f3n final a reversar': ").append(item.getNumeroTrx()).toString());
    }
  }
  
  private void validarReversoTotal(DetalleReversos item, StringBuilder datosRegistro)
  {
    if (item == null) {
      return;
    }
    String tipoReverso = item.getTipoRev();
    String prefijoRegistro = datosRegistro != null ? datosRegistro.toString() : "";
    if ((tipoReverso != null) && (tipoReverso.length() > 0)) {
      registrarCritica(new StringBuilder().append(prefijoRegistro).append("El campo 'Tipo de reverso' (tipoRev) NO es obligatorio ").append("para este periodo en 'N\u00famero de Transacci\u00f3n a reversar': ").append(item.getNumeroTrx()).toString());
    }
  }
  
  /**
   * Shared helper for the reversal checks. Callers pass fully prefixed text, and each message is
   * stored as an ERROR critique with code 1.
   */
  private void registrarCritica(String mensaje)
  {
    Critica critica = new CriticaEstandar(1L, Severidad.ERROR, mensaje);
    super.addCritica(critica);
  }
}
