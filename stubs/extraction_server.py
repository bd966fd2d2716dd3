#!/usr/bin/env python3
"""Stand-in for the receipt extraction server (the real one can't be had here).

Speaks the app's API (data.ApiClient): GET /health, POST /jobs with the photo's bytes,
GET /jobs/{id}. Each job runs in a thread through the stages queued, preprocessing, ocr and
extracting: the photo is read with tesseract (Debian: tesseract-ocr, tesseract-ocr-deu) and the
fields are taken from the German receipt text. It ends as done with the fields found, or as
error when the photo has no readable text.

    python3 stubs/extraction_server.py --port 8000 [--api-key KEY]
"""
import argparse
import json
import os
import re
import subprocess
import tempfile
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

NUMBER = r"(-?\d+(?:[.,]\d+)?)"
DATE = re.compile(r"\b(\d{1,2})[./-](\d{1,2})[./-](\d{4}|\d{2})\b")
TIME = re.compile(r"\b(\d{1,2}):(\d{2})(?::(\d{2}))?\b")
# OCR often reads the unit's "l" as "I".
PRICE_PER_LITRE = re.compile(NUMBER + r"\s*(?:EUR|€)\s*/\s*(?:Liter|l|I)\b", re.IGNORECASE)
LITRES = re.compile(NUMBER + r"\s*(?:Liter|l|I)\b", re.IGNORECASE)
DISCOUNT = re.compile(r"Rabatt", re.IGNORECASE)
TOTAL = re.compile(r"Summe|Gesamt|Total|Betrag", re.IGNORECASE)

jobs = {}
jobs_lock = threading.Lock()


def to_number(text):
    return float(text.replace(",", "."))


def last_number(line):
    numbers = re.findall(NUMBER, line)
    return to_number(numbers[-1]) if numbers else None


def extract_fields(text):
    """The receipt's fields from its OCR text; a field that isn't found is left out."""
    result = {}
    if m := DATE.search(text):
        day, month, year = m.groups()
        result["date"] = f"{int(day):02d}.{int(month):02d}.{year if len(year) == 4 else '20' + year}"
    if m := TIME.search(text):
        result["time"] = f"{int(m.group(1)):02d}:{m.group(2)}:{m.group(3) or '00'}"
    if m := PRICE_PER_LITRE.search(text):
        result["pricePerLitre"] = to_number(m.group(1))
    if m := LITRES.search(text):
        result["litres"] = to_number(m.group(1))
    for line in text.splitlines():
        if "discount" not in result and DISCOUNT.search(line) and (value := last_number(line)) is not None:
            result["discount"] = abs(value)
        elif "totalPrice" not in result and TOTAL.search(line) and (value := last_number(line)) is not None:
            result["totalPrice"] = value
    return result


def set_job(job_id, **fields):
    with jobs_lock:
        jobs[job_id] = fields


def run_job(job_id, photo_path):
    try:
        set_job(job_id, status="preprocessing")
        # tesseract reads a grayscale image more reliably than a colour photo.
        prepared = photo_path + ".png"
        subprocess.run(["convert", photo_path, "-colorspace", "Gray", prepared],
                       check=True, capture_output=True)
        set_job(job_id, status="ocr")
        ocr = subprocess.run(["tesseract", prepared, "stdout", "-l", "deu", "--psm", "6"],
                             capture_output=True, text=True)
        text = ocr.stdout
        set_job(job_id, status="extracting")
        if not re.search(r"\w", text):
            set_job(job_id, status="error", error="no readable text on the photo")
        else:
            set_job(job_id, status="done", result=extract_fields(text))
    except (OSError, subprocess.CalledProcessError):
        set_job(job_id, status="error", error="the photo could not be read as an image")
    finally:
        for path in (photo_path, photo_path + ".png"):
            if os.path.exists(path):
                os.remove(path)


class Handler(BaseHTTPRequestHandler):
    api_key = None

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def key_accepted(self):
        if self.api_key is not None and self.headers.get("X-API-Key") != self.api_key:
            self.answer(401, {"error": "invalid API key"})
            return False
        return True

    def do_GET(self):
        if self.path == "/health":
            self.answer(200, {"status": "ok"})
        elif self.path.startswith("/jobs/"):
            if self.key_accepted():
                with jobs_lock:
                    job = jobs.get(self.path[len("/jobs/"):])
                if job is None:
                    self.answer(404, {"error": "unknown job"})
                else:
                    self.answer(200, job)
        else:
            self.answer(404, {"error": "not found"})

    def do_POST(self):
        if self.path != "/jobs":
            self.answer(404, {"error": "not found"})
            return
        photo = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if not self.key_accepted():
            return
        job_id = uuid.uuid4().hex
        fd, photo_path = tempfile.mkstemp(suffix=".img")
        with os.fdopen(fd, "wb") as f:
            f.write(photo)
        set_job(job_id, status="queued")
        threading.Thread(target=run_job, args=(job_id, photo_path), daemon=True).start()
        self.answer(202, {"jobId": job_id})


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--api-key", help="when set, /jobs requests must carry this X-API-Key")
    args = parser.parse_args()
    Handler.api_key = args.api_key
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"extraction stand-in listening on http://{args.host}:{args.port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
