package com.pridanex.scout.callscreening.blacklist;

/**
 * Inserts a template row. ABORT makes a conflicting row fail instead of replacing the existing
 * one.
 */
class PreSetMessageTemplateInsertAdapter extends a.a.b.b.c<PreSetMessageTemplate> {
  PreSetMessageTemplateInsertAdapter(PreSetMessageTemplateDaoImpl dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final PreSetMessageTemplateDaoImpl dao;

  @Override
  public String c() {
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh row id for new templates.
    return "INSERT OR ABORT INTO `preSetMessageTemplate`(`id`,`message_template`) VALUES (nullif(?, 0),?)";
  }

  @Override
  public void a(a.a.b.a.f stmt, PreSetMessageTemplate value) {
    stmt.a(1, value.getId());
    // A null template is stored as SQL NULL rather than being rejected.
    if (value.getMessageTemplate() == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.getMessageTemplate());
    }
  }
}
