#!/usr/bin/env python3
"""Stand-in for the app's own server (not here), for runs and tests.

Port 8080: the app's API (POST with a JSON body, GET /publicacao/{id}); replies {"type":0,"value":...},
a refusal {"type":1,"value":{"mensagem":...}}, an error {"type":2,"value":...}.
Port 80: the rulings search API (GET /courts, /jurisprudences, /jurisprudences/{id}); refusal {status:"422", message}.
State is loaded fresh from seed.json at each start and kept in memory only.

    python3 stubs/server.py [--host 127.0.0.1]
"""
import argparse
import datetime
import json
import os
import signal
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

PAGINA = 15
DIAS_SEMANA = ["Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado", "Domingo"]
lock = threading.Lock()


class Recusa(Exception):
    pass


def br(iso):
    return datetime.date.fromisoformat(iso).strftime("%d/%m/%Y")


def carrega(caminho):
    seed = json.load(open(caminho, encoding="utf-8"))
    st = {"usuarios": {u["id"]: dict(u) for u in seed["usuarios"]}, "publicacoes": {}, "agendas": {}, "tipos": {}}
    p = seed["publicacoes"]
    dono = st["usuarios"][p["usuarioId"]]
    pid = p["primeiroId"]
    for data, total, lidas, apagadas in p["dias"]:
        divulgacao = (datetime.date.fromisoformat(data) - datetime.timedelta(days=1)).isoformat()
        for i in range(total):
            orgao, uf, vara = p["orgaos"][pid % len(p["orgaos"])]
            processo = "Processo %07d-%02d.2024.8.26.0100" % (pid * 37 % 10000000, pid % 90 + 10)
            st["publicacoes"][pid] = {
                "id": pid, "usuarioId": dono["id"], "codPublicacao": str(500000 + pid), "nomeVinculo": dono["nome"].upper(),
                "data": data, "divulgacao": divulgacao, "varaDescricao": vara, "orgaoDescricao": orgao, "descricaoUF": uf,
                "processo": processo,
                "texto": processo + " - Procedimento Comum Cível. Autor: Fulano de Tal. Réu: Empresa Exemplo Ltda. "
                         "Advogada: " + dono["nome"] + ". Intimação da parte autora para manifestar-se sobre a "
                         "contestação no prazo de 15 dias. (publicação " + str(pid) + ")",
                "lido": i < lidas, "apagado": i >= total - apagadas}
            pid += 1
    for uid, tipos in seed["tiposAgendamento"].items():
        st["tipos"][int(uid)] = {c: {"codigo": c, "nome": n, "cor": cor, "status": "S"} for c, n, cor in tipos}
    for uid, linhas in seed["agendas"].items():
        if uid == "_":
            continue
        st["agendas"][int(uid)] = {
            l[0]: dict(zip(["codigo", "data_agenda_alerta", "hora", "titulo", "comentario", "tipo_agendamento",
                            "alerta", "alertado", "id_anexo_publicacao"], l), status="S") for l in linhas}
    st["tribunais"] = [{"id": i, "name": n} for i, n in seed["tribunais"]]
    st["jurisprudencias"] = []
    for n, (trib, data, titulo) in enumerate(seed["jurisprudencias"]["lista"], 1):
        julg = datetime.date.fromisoformat(data) - datetime.timedelta(days=10)
        st["jurisprudencias"].append({
            "id": n, "court_id": trib, "publish_date": data, "judgment": julg.strftime("%d/%m/%Y"), "title": titulo,
            "summary": "EMENTA: " + titulo + ". Recurso conhecido e parcialmente provido.",
            "tenor": "Vistos, relatados e discutidos estes autos (" + titulo.lower() + "), acordam os julgadores, "
                     "por unanimidade, em dar parcial provimento ao recurso, nos termos do voto do relator."})
    return st


# ---------- the app's API (port 8080) ----------

def usuario_json(u):
    return {k: u.get(k, "") for k in ("id", "nome", "email", "status", "codigoEscritorio")}


def usuario(st, uid):
    try:
        return st["usuarios"][int(uid)]
    except (KeyError, TypeError, ValueError):
        raise Recusa("Usuário não encontrado.")


def pagina(lista, page):
    page = int(page or 0)
    return lista[page * PAGINA:(page + 1) * PAGINA]


def pubs_do_usuario(st, uid):
    return sorted((p for p in st["publicacoes"].values() if p["usuarioId"] == uid),
                  key=lambda p: (p["data"], -p["id"]), reverse=True)


def pub_lista(p):
    return {"id": p["id"], "codPublicacao": p["codPublicacao"], "nomeVinculo": p["nomeVinculo"],
            "dataCadastro": br(p["data"]), "dataPublicacao": br(p["data"]), "dataDivulgacao": br(p["divulgacao"]),
            "varaDescricao": p["varaDescricao"], "orgaoDescricao": p["orgaoDescricao"],
            "processoPublicacao": p["processo"], "descricaoUF": p["descricaoUF"]}


def pub_completa(p):
    return {"id": p["id"], "codPublicacao": p["codPublicacao"], "nomeVinculo": p["nomeVinculo"],
            "dataCadastro": p["data"] + " 00:00", "dataPublicacao": p["data"] + " 00:00",
            "dataDivulgacao": p["divulgacao"] + " 00:00", "varaDescricao": p["varaDescricao"],
            "orgaoDescricao": p["orgaoDescricao"], "processoPublicacao": p["texto"], "descricaoUF": p["descricaoUF"]}


def publicacao(st, b):
    u = usuario(st, b.get("usuarioId"))
    try:
        p = st["publicacoes"][int(b.get("publicacaoId"))]
    except (KeyError, TypeError, ValueError):
        p = None
    if p is None or p["usuarioId"] != u["id"]:
        raise Recusa("Publicação não encontrada.")
    return p


def login(st, b):
    email = str(b.get("email", "")).strip().lower()
    for u in st["usuarios"].values():
        if u["email"].lower() == email and u["senha"] == b.get("senha"):
            return usuario_json(u)
    raise Recusa("E-mail ou senha inválidos.")


def access(st, b):
    return usuario_json(usuario(st, b.get("usuario")))


def cadastro(st, b):
    email = str(b.get("email", "")).strip()
    if not email or not b.get("senha"):
        raise Recusa("Informe o e-mail e a senha.")
    if any(u["email"].lower() == email.lower() for u in st["usuarios"].values()):
        raise Recusa("Este e-mail já está cadastrado.")
    u = dict(b, id=max(st["usuarios"]) + 1, email=email, status="N", codigoEscritorio=b.get("codigoEscritorio") or "")
    st["usuarios"][u["id"]] = u
    return usuario_json(u)


def publicacao_todos(st, b):
    u = usuario(st, b.get("usuarioId"))
    pubs = pubs_do_usuario(st, u["id"])
    vivas = [p for p in pubs if not p["apagado"]]
    nao_lidas_todos = sum(1 for p in vivas if not p["lido"])
    dias = []
    for data in sorted({p["data"] for p in pubs}, reverse=True):
        do_dia = [p for p in vivas if p["data"] == data]
        lidas = sum(1 for p in do_dia if p["lido"])
        d = datetime.date.fromisoformat(data)
        dias.append({"dia": DIAS_SEMANA[d.weekday()] + ", " + br(data), "dataPublicacao": br(data),
                     "qtdePublicacao": len(do_dia), "qtdeLido": lidas, "qtdeNaoLido": len(do_dia) - lidas,
                     "qtdeNaoLidoTodos": nao_lidas_todos})
    return pagina(dias, b.get("page"))


def filtra(st, b, status, data=None):
    u = usuario(st, b.get("usuarioId"))
    pubs = [p for p in pubs_do_usuario(st, u["id"]) if not p["apagado"] and (not data or p["data"] == data)
            and (status == "T" or p["lido"] == (status == "L"))]
    return [pub_lista(p) for p in pagina(pubs, b.get("page"))]


def publicacao_item(st, b):
    status = b.get("status", "T")
    if status not in ("L", "N", "T"):
        raise Recusa("Status inválido.")
    return filtra(st, b, status, b.get("dataPublicacao"))


def nao_lidas(st, b):
    return filtra(st, b, "T" if b.get("somenteNaoLido") == "N" else "N", b.get("dataPublicacao"))


def apagadas(st, b):
    u = usuario(st, b.get("usuarioId"))
    pubs = [p for p in pubs_do_usuario(st, u["id"]) if p["apagado"]]
    return [pub_lista(p) for p in pagina(pubs, b.get("page"))]


def ler(st, b):
    p = publicacao(st, b)
    p["lido"] = True
    return p["texto"]


def apagar(st, b):
    publicacao(st, b)["apagado"] = True
    return "OK"


def restaurar(st, b):
    publicacao(st, b)["apagado"] = False
    return "OK"


def news(st, b):
    u = usuario(st, b.get("usuarioId"))
    return sum(1 for p in pubs_do_usuario(st, u["id"]) if not p["apagado"] and not p["lido"])


def agenda_todos(st, b):
    u = usuario(st, b.get("usuarioId"))
    agendas = st["agendas"].get(u["id"], {})
    tipos = st["tipos"].get(u["id"], {})
    return {"Agenda": [agendas[c] for c in sorted(agendas)], "TipoAgendamento": [tipos[c] for c in sorted(tipos)]}


def sincronizar(st, b):
    u = usuario(st, b.get("usuarioId"))
    chaves = {"Agenda": ["codigo", "data_agenda_alerta", "hora", "titulo", "comentario", "tipo_agendamento",
                         "alerta", "alertado", "id_anexo_publicacao"],
              "TipoAgendamento": ["codigo", "nome", "cor"]}
    for lista, destino in (("TipoAgendamento", st["tipos"]), ("Agenda", st["agendas"])):
        guardados = destino.setdefault(u["id"], {})
        for item in b.get(lista) or []:
            codigo = int(item["codigo"])
            if item.get("status") == "D":
                guardados.pop(codigo, None)
            elif item.get("status") == "N":
                novo = {k: item.get(k, "") for k in chaves[lista]}
                novo.update(codigo=codigo, status="S")
                if lista == "Agenda":
                    novo["tipo_agendamento"] = int(novo["tipo_agendamento"] or 0)
                guardados[codigo] = novo
    return "OK"


ROTAS_POST = {"/login/usuario": login, "/usuario/access": access, "/cadastro/usuario": cadastro,
              "/publicacao/getPublicacaoTodos": publicacao_todos, "/publicacao/getPublicacaoItem": publicacao_item,
              "/publicacao/getAllNaoLidas": nao_lidas, "/publicacao/getPublicacaoApagadas": apagadas,
              "/publicacao/ler": ler, "/publicacao/apagar": apagar, "/publicacao/restaurar": restaurar,
              "/publicacao/news": news, "/agenda/getAgendaTodos": agenda_todos, "/agenda/sincronizar": sincronizar}


def publicacao_get(st, pid):
    try:
        return pub_completa(st["publicacoes"][int(pid)])
    except (KeyError, ValueError):
        raise Recusa("Publicação não encontrada.")


# ---------- the search API (port 80) ----------

def pesquisa(st, caminho, query):
    if caminho == "/courts":
        return {"courts": st["tribunais"]}
    if caminho == "/jurisprudences":
        q = parse_qs(query)
        termos = [t.strip().lower() for t in q.get("term[]", []) + q.get("term", []) if t.strip()]
        if not termos:
            raise Recusa("Informe um termo de pesquisa.")
        try:
            page, limit = int(q.get("page", ["1"])[0]), int(q.get("limit", ["10"])[0])
        except ValueError:
            raise Recusa("Parâmetros de paginação inválidos.")
        if page < 1 or limit < 1:
            raise Recusa("Parâmetros de paginação inválidos.")
        tribunais = {int(c) for c in q.get("courts[]", []) + q.get("courts", []) if c.strip().isdigit()}
        achadas = [j for j in st["jurisprudencias"]
                   if (not tribunais or j["court_id"] in tribunais)
                   and all(t in (j["title"] + " " + j["summary"] + " " + j["tenor"]).lower() for t in termos)]
        campo = q.get("field", ["publish_date"])[0]
        if campo not in ("publish_date", "id", "title"):
            campo = "publish_date"
        achadas.sort(key=lambda j: (j[campo], j["id"]), reverse=q.get("order", ["desc"])[0] != "asc")
        return {"jurisprudences": achadas[(page - 1) * limit:page * limit]}
    if caminho.startswith("/jurisprudences/"):
        jid = caminho.rsplit("/", 1)[1]
        for j in st["jurisprudencias"]:
            if str(j["id"]) == jid:
                return {"jurisprudence": j}
        raise Recusa("Jurisprudência não encontrada.")
    return None


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def responde(self, codigo, corpo):
        dados = json.dumps(corpo, ensure_ascii=False).encode("utf-8")
        self.send_response(codigo)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(dados)))
        self.end_headers()
        self.wfile.write(dados)

    def trata(self, metodo):
        partes = urlsplit(self.path)
        caminho = partes.path.rstrip("/") or "/"
        st = self.server.estado
        if self.server.busca:
            try:
                with lock:
                    r = pesquisa(st, caminho, partes.query) if metodo == "GET" else None
                if r is None:
                    self.responde(404, {"status": "404", "message": "Rota não encontrada."})
                else:
                    self.responde(200, r)
            except Recusa as e:
                self.responde(422, {"status": "422", "message": str(e)})
            return
        try:
            if metodo == "POST" and caminho in ROTAS_POST:
                tamanho = int(self.headers.get("Content-Length") or 0)
                corpo = json.loads(self.rfile.read(tamanho).decode("utf-8") or "{}")
                with lock:
                    valor = ROTAS_POST[caminho](st, corpo)
            elif metodo == "GET" and caminho.startswith("/publicacao/"):
                with lock:
                    valor = publicacao_get(st, caminho.rsplit("/", 1)[1])
            else:
                self.responde(404, {"type": 2, "value": "Rota não encontrada: " + metodo + " " + caminho})
                return
            self.responde(200, {"type": 0, "value": valor})
        except Recusa as e:
            self.responde(200, {"type": 1, "value": {"mensagem": str(e)}})
        except Exception as e:
            self.responde(200, {"type": 2, "value": "%s: %s" % (type(e).__name__, e)})

    def do_GET(self):
        self.trata("GET")

    def do_POST(self):
        self.trata("POST")


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--host", default="127.0.0.1")
    args = ap.parse_args()
    estado = carrega(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    servidores = []
    for porta, busca in ((8080, False), (80, True)):
        ThreadingHTTPServer.allow_reuse_address = True
        s = ThreadingHTTPServer((args.host, porta), Handler)
        s.daemon_threads = True
        s.estado, s.busca = estado, busca
        threading.Thread(target=s.serve_forever, args=(0.1,), daemon=True).start()
        servidores.append(s)
    fim = threading.Event()
    signal.signal(signal.SIGTERM, lambda *a: fim.set())
    signal.signal(signal.SIGINT, lambda *a: fim.set())
    print("telrefen stub server ready on %s:8080 (app) and %s:80 (search)" % (args.host, args.host), flush=True)
    fim.wait()
    for s in servidores:
        s.shutdown()
        s.server_close()


if __name__ == "__main__":
    main()
