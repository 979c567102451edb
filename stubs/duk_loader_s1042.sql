-- Stand-in for the loader database (not in the project), for PostgreSQL, written from its callers: the
-- DbAccessImpl classes of norvenex.v4, v5 and v6. One table for the loaded declarations and the three
-- functions they call. Load it with: psql -v ON_ERROR_STOP=1 -f stubs/duk_loader_s1042.sql
DROP SCHEMA IF EXISTS duk_loader_s1042 CASCADE;
CREATE SCHEMA duk_loader_s1042;

CREATE TABLE duk_loader_s1042.declaratie (
  id serial PRIMARY KEY,
  an varchar, cod_pp varchar, cod_tt varchar, caen varchar, caen_e varchar, an_caen varchar,
  bifa_aprob varchar, cui varchar, den varchar, adresa varchar, telefon varchar, reg_com varchar,
  nri_intocmit varchar, d_audit varchar, d_audit_intern varchar, tip_bil varchar, nume_admin varchar,
  nume_intocmit varchar, total_plata_a varchar, calit_intocmit varchar, den_audi varchar, nr_audi varchar,
  cif_audi varchar, luna varchar, cif_intocmit varchar, bifa_gg varchar,
  data_inregistrare varchar, numar_inregistrare varchar,
  stare integer);

CREATE SEQUENCE duk_loader_s1042.numar_inregistrare_seq START 1001;

-- v6: 26 inputs, in DbAccessImpl's order; stores one row.
CREATE FUNCTION duk_loader_s1042.insert_identificare_2020(OUT mesaj varchar, OUT nivel integer,
  p_an varchar, p_cod_pp varchar, p_cod_tt varchar, p_caen varchar, p_caen_e varchar, p_an_caen varchar,
  p_bifa_aprob varchar, p_cui varchar, p_den varchar, p_adresa varchar, p_telefon varchar,
  p_reg_com varchar, p_nri_intocmit varchar, p_d_audit varchar, p_d_audit_intern varchar,
  p_tip_bil varchar, p_nume_admin varchar, p_nume_intocmit varchar, p_total_plata_a varchar,
  p_calit_intocmit varchar, p_den_audi varchar, p_nr_audi varchar, p_cif_audi varchar, p_luna varchar,
  p_cif_intocmit varchar, p_bifa_gg varchar)
LANGUAGE sql AS $$
  INSERT INTO duk_loader_s1042.declaratie (an, cod_pp, cod_tt, caen, caen_e, an_caen, bifa_aprob, cui,
    den, adresa, telefon, reg_com, nri_intocmit, d_audit, d_audit_intern, tip_bil, nume_admin,
    nume_intocmit, total_plata_a, calit_intocmit, den_audi, nr_audi, cif_audi, luna, cif_intocmit, bifa_gg)
  VALUES (p_an, p_cod_pp, p_cod_tt, p_caen, p_caen_e, p_an_caen, p_bifa_aprob, p_cui, p_den, p_adresa,
    p_telefon, p_reg_com, p_nri_intocmit, p_d_audit, p_d_audit_intern, p_tip_bil, p_nume_admin,
    p_nume_intocmit, p_total_plata_a, p_calit_intocmit, p_den_audi, p_nr_audi, p_cif_audi, p_luna,
    p_cif_intocmit, p_bifa_gg);
  SELECT NULL::varchar, 0;
$$;

-- v4 and v5: the 24 inputs without an_caen and d_audit_intern.
CREATE FUNCTION duk_loader_s1042.insert_identificare_2020(OUT mesaj varchar, OUT nivel integer,
  p_an varchar, p_cod_pp varchar, p_cod_tt varchar, p_caen varchar, p_caen_e varchar,
  p_bifa_aprob varchar, p_cui varchar, p_den varchar, p_adresa varchar, p_telefon varchar,
  p_reg_com varchar, p_nri_intocmit varchar, p_d_audit varchar, p_tip_bil varchar, p_nume_admin varchar,
  p_nume_intocmit varchar, p_total_plata_a varchar, p_calit_intocmit varchar, p_den_audi varchar,
  p_nr_audi varchar, p_cif_audi varchar, p_luna varchar, p_cif_intocmit varchar, p_bifa_gg varchar)
LANGUAGE sql AS $$
  SELECT * FROM duk_loader_s1042.insert_identificare_2020(p_an, p_cod_pp, p_cod_tt, p_caen, p_caen_e,
    NULL, p_bifa_aprob, p_cui, p_den, p_adresa, p_telefon, p_reg_com, p_nri_intocmit, p_d_audit, NULL,
    p_tip_bil, p_nume_admin, p_nume_intocmit, p_total_plata_a, p_calit_intocmit, p_den_audi, p_nr_audi,
    p_cif_audi, p_luna, p_cif_intocmit, p_bifa_gg);
$$;

-- Gives the row this session inserted last its registration date and number (no '/' in them: they
-- go into file names) and returns them with its county and id.
CREATE FUNCTION duk_loader_s1042.validari_finale(OUT mesaj varchar, OUT nivel integer, OUT judet varchar,
  OUT data_inregistrare varchar, OUT numar_inregistrare varchar, OUT id integer)
LANGUAGE sql AS $$
  UPDATE duk_loader_s1042.declaratie d
     SET data_inregistrare = to_char(current_date, 'DD.MM.YYYY'),
         numar_inregistrare = nextval('duk_loader_s1042.numar_inregistrare_seq')::varchar
   WHERE d.id = currval('duk_loader_s1042.declaratie_id_seq')
  RETURNING NULL::varchar, 0, d.cod_tt, d.data_inregistrare, d.numar_inregistrare, d.id;
$$;

-- Stores err, the number of errors of the document, as the final state of the row this session
-- inserted last.
CREATE FUNCTION duk_loader_s1042.end_declaratie(OUT mesaj varchar, OUT nivel integer, err integer)
LANGUAGE sql AS $$
  UPDATE duk_loader_s1042.declaratie SET stare = err
   WHERE id = currval('duk_loader_s1042.declaratie_id_seq');
  SELECT NULL::varchar, 0;
$$;
